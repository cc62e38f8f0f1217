package com.fe.client;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class MigrationMgmt {

	public void setMessageClientServe(String message) { throw new UnsupportedOperationException("issue 8"); }

	protected HttpServletRequest getRequest() throws Exception { throw new UnsupportedOperationException("issue 8"); }

	public Vector getHistoricalFiles(String folder) throws Exception { throw new UnsupportedOperationException("issue 8"); }

	public Vector getCurrentFiles(String folder) throws Exception { throw new UnsupportedOperationException("issue 8"); }

	public String generateContracts(String db, String fieldtable) throws Exception { throw new UnsupportedOperationException("issue 9"); }

	public String generateAllContracts(String db, String fieldtable, String dateQuery, Vector commodities, String commString) throws Exception { throw new UnsupportedOperationException("issue 9"); }

	public List removeFieldTable(String ftable, String mtable) throws Exception { throw new UnsupportedOperationException("issue 9"); }

	public List getFields4Admin(String mtable) throws Exception { throw new UnsupportedOperationException("issue 9"); }

	public boolean synchronize(int lastndays) throws Exception { throw new UnsupportedOperationException("issue 10"); }

	public boolean synchronizeXML(int lastndays, String filename) throws Exception { throw new UnsupportedOperationException("issue 10"); }
}
