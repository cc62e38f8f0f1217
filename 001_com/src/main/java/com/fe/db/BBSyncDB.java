package com.fe.db;

import com.fe.data.BBSyncTrigger;

import java.sql.Date;
import java.util.Map;
import java.util.Vector;

public class BBSyncDB extends SuperDB {

	public static BBSyncDB getBBSyncDB() { return new BBSyncDB(); }

	public Vector getFieldMapping() throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void deleteFieldMapping(int id) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void addFieldMapping(String dbfield, String bbfield) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public void removeScheduleTicker(int bbsyncid, String ticker) throws Exception { throw new UnsupportedOperationException("issue 4"); }

	public Vector listAll() throws Exception { throw new UnsupportedOperationException("issue 7"); }

	public Map getDownloadQuery(long id) throws Exception { throw new UnsupportedOperationException("issue 7"); }

	public int saveSchedule(int id, String name, String mktSecdb, String dateoption, Date from, Date to, int datenumber,
			Vector fields, String contracts, BBSyncTrigger trigger, String marketsector, String timezone) throws Exception { throw new UnsupportedOperationException("issue 7"); }

	public void deleteQuery(int id) throws Exception { throw new UnsupportedOperationException("issue 7"); }

	public Map<String, String> getSecurityNames2RefSync(boolean pendingOnly) throws Exception { throw new UnsupportedOperationException("issue 6"); }

	public Map<String, String> getSecurityName2RefSync(String ticker) throws Exception { throw new UnsupportedOperationException("issue 6"); }

	public Vector getContractNames2RefSync(boolean pendingOnly) throws Exception { throw new UnsupportedOperationException("issue 6"); }

	public void updateSecurityReference(String security, String bbTicker, Map record) throws Exception { throw new UnsupportedOperationException("issue 6"); }

	public void updateContractReference(String contract, Map record) throws Exception { throw new UnsupportedOperationException("issue 6"); }
}
