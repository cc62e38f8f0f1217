package com.fe.db;

import com.fe.data.BBSyncTrigger;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Map;
import java.util.Vector;

public class BBSyncDB extends SuperDB {

	public static BBSyncDB getBBSyncDB() { return new BBSyncDB(); }

	/** The contract field mappings: the static_field_mapping rows ReferenceDB reads. */
	public Vector getFieldMapping() throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT * FROM static_field_mapping ORDER BY id");
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) rtn.add(GeneralUtilDB.resultsetToMap(rs));
		rs.close();
		ps.close();
		return rtn;
	}

	public void deleteFieldMapping(int id) throws Exception {
		PreparedStatement ps = connection().prepareStatement("DELETE FROM static_field_mapping WHERE id=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}

	public void addFieldMapping(String dbfield, String bbfield) throws Exception {
		PreparedStatement ps = connection().prepareStatement("INSERT INTO static_field_mapping(friendly_name, bb_fieldname) VALUES (?,?)");
		ps.setString(1, dbfield);
		ps.setString(2, bbfield);
		ps.executeUpdate();
		ps.close();
	}

	/** Takes the ticker (any case) out of the schedule's contracts, which commas or line breaks separate. */
	public void removeScheduleTicker(int bbsyncid, String ticker) throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT contracts FROM bbsync_schedule WHERE id=?");
		ps.setInt(1, bbsyncid);
		ResultSet rs = ps.executeQuery();
		String contracts = rs.next() ? rs.getString(1) : null;
		rs.close();
		ps.close();
		if (contracts == null || ticker == null) return;
		StringBuilder rest = new StringBuilder();
		StringTokenizer st = new StringTokenizer(contracts, ",\r\n");
		while (st.hasMoreTokens()) {
			String t = st.nextToken().trim();
			if (t.equals("") || t.equalsIgnoreCase(ticker.trim())) continue;
			rest.append(rest.length() > 0 ? "," : "").append(t);
		}
		ps = connection().prepareStatement("UPDATE bbsync_schedule SET contracts=? WHERE id=?");
		ps.setString(1, rest.toString());
		ps.setInt(2, bbsyncid);
		ps.executeUpdate();
		ps.close();
	}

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
