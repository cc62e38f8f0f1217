package com.fe.db;

import com.fe.data.FlexiField;

import java.util.List;
import java.util.Map;

public class FlexiFieldDB extends SuperDB {

	public static FlexiFieldDB getFlexiFieldDB() { return new FlexiFieldDB(); }

	public Map getFlexiFieldData(String tablename, String idfield, String idvalue) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public List getFlexiFields(String tablename) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void updateFlexiFieldOrder(long id, int order) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void saveFlexiFieldData(String tablename, String idfield, String idvalue, Map data) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void updateFlexiField(long id, FlexiField field) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void addFlexiField(FlexiField field) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void deleteFlexiField(long id) throws Exception { throw new UnsupportedOperationException("issue 4"); }
}
