/*
 * Reads and writes bbsync_schedule: the schedules, their contract lists and their last-run stamps.
 * It also handles the reference sync on security_info, contract_info and their _info_fields
 * tables. Every method works on the inherited connection(); none of them opens or closes a
 * connection itself. Each method prepares, runs and closes its own statements. The ref-sync
 * readers list what still needs fetching, and updateSecurityReference and updateContractReference
 * store the fetched fields. Storing sets last_synced, which removes a row from the pendingOnly
 * lists.
 */
package com.fe.db;

import com.fe.data.BBSyncTrigger;
import com.fe.db.mariadb.ReferenceDBMariaDB;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Bloomberg download schedules and the reference sync; the field mappings are ReferenceDB's
 * static_field_mapping rows, which it inherits.
 */
public class BBSyncDB extends ReferenceDBMariaDB {

	/**
	 * Returns a new instance on each call; nothing is shared between callers.
	 */
	public static BBSyncDB getBBSyncDB() { return new BBSyncDB(); }

	/** Takes the ticker (any case) out of the schedule's contracts, which commas or line breaks separate. */
	public void removeScheduleTicker(int bbsyncid, String ticker) throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT contracts FROM bbsync_schedule WHERE id=?");
		ps.setInt(1, bbsyncid);
		ResultSet rs = ps.executeQuery();
		String contracts = rs.next() ? rs.getString(1) : null;
		rs.close();
		ps.close();
		// No such schedule, or a null ticker, leaves the row untouched.
		if (contracts == null || ticker == null) return;
		StringBuilder rest = new StringBuilder();
		// Commas, CR and LF all split tokens. For example, "CLZ4,\nclz4 , COH5" without ticker
		// "CLZ4" becomes "COH5".
		StringTokenizer st = new StringTokenizer(contracts, ",\r\n");
		while (st.hasMoreTokens()) {
			String t = st.nextToken().trim();
			if (t.equals("") || t.equalsIgnoreCase(ticker.trim())) continue;
			rest.append(rest.length() > 0 ? "," : "").append(t);
		}
		// The list is rewritten even when no token was removed, so line breaks and blank entries
		// are always normalised to single commas.
		ps = connection().prepareStatement("UPDATE bbsync_schedule SET contracts=? WHERE id=?");
		ps.setString(1, rest.toString());
		ps.setInt(2, bbsyncid);
		ps.executeUpdate();
		ps.close();
	}

	/** Every download schedule (bbsync_schedule rows), by name. */
	public Vector listAll() throws Exception {
		// Sorting by id after name keeps schedules with the same name in a stable order.
		PreparedStatement ps = connection().prepareStatement("SELECT * FROM bbsync_schedule ORDER BY name, id");
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) rtn.add(GeneralUtilDB.resultsetToMap(rs));
		rs.close();
		ps.close();
		return rtn;
	}

	/** The schedule's row; an empty map when there is none. */
	public Map getDownloadQuery(long id) throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT * FROM bbsync_schedule WHERE id=?");
		ps.setLong(1, id);
		ResultSet rs = ps.executeQuery();
		// An unknown id gives an empty TreeMap, never null.
		Map rtn = rs.next() ? GeneralUtilDB.resultsetToMap(rs) : new TreeMap();
		rs.close();
		ps.close();
		return rtn;
	}

	/** Inserts the schedule when id is 0, else updates it; fields are stored as "db~bb|db~bb". Returns the id. */
	public int saveSchedule(int id, String name, String mktSecdb, String dateoption, Date from, Date to, int datenumber,
			Vector fields, String contracts, BBSyncTrigger trigger, String marketsector, String timezone) throws Exception {
		StringBuilder f = new StringBuilder();
		// Each field's toString is joined with "|": ["px~PX_LAST","vol~VOLUME"] gives
		// "px~PX_LAST|vol~VOLUME", and null fields give "".
		for (int i = 0; fields != null && i < fields.size(); i++) f.append(i > 0 ? "|" : "").append(fields.get(i));
		// The order of these columns must match the values array below, position for position.
		String cols = "name, mkt_secdb, dateoption, date_from, date_to, datenumber, fields, contracts, synctype, trigger_time, trigger_day, marketsector, timezone";
		PreparedStatement ps = id == 0 ? connection().prepareStatement("INSERT INTO bbsync_schedule(" + cols + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)
				: connection().prepareStatement("UPDATE bbsync_schedule SET " + cols.replace(",", "=?,") + "=? WHERE id=?");
		// id comes last so that it binds the WHERE placeholder of the update. A null trigger
		// throws NullPointerException here.
		Object[] values = { name, mktSecdb, dateoption, from, to, datenumber, f.toString(), contracts, trigger.getSynctype(),
				String.format("%02d:%02d", trigger.getHour(), trigger.getMinute()), trigger.getDay(), marketsector, timezone, id };
		// An insert binds the first 13 values and skips id; an update binds all 14.
		for (int i = 0; i < (id == 0 ? values.length - 1 : values.length); i++) ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		if (id == 0) {
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			// The key generated by the insert becomes the returned id.
			id = rs.getInt(1);
			rs.close();
		}
		ps.close();
		return id;
	}

	public void deleteQuery(int id) throws Exception {
		PreparedStatement ps = connection().prepareStatement("DELETE FROM bbsync_schedule WHERE id=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}

	public void updateLastExecuted(long id) throws Exception {
		PreparedStatement ps = connection().prepareStatement("UPDATE bbsync_schedule SET last_executed=? WHERE id=?");
		// The stamp comes from the JVM clock, not from the database server.
		ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		ps.setLong(2, id);
		ps.executeUpdate();
		ps.close();
	}

	/** Bloomberg ticker (the name, then the rest of the ticker that the sync stored in bbticker) -> name of the securities; pendingOnly: never synchronized yet. */
	public Map<String, String> getSecurityNames2RefSync(boolean pendingOnly) throws Exception {
		// bbt joins name and bbticker: "IBM US" with bbticker "Equity" gives "IBM US Equity", and
		// a null bbticker gives "IBM US". Rows whose bbt is the same collapse, and the last name
		// read wins.
		return securities("SELECT name, TRIM(CONCAT(name, ' ', COALESCE(bbticker, ''))) AS bbt FROM security_info" + (pendingOnly ? " WHERE last_synced IS NULL" : ""), null);
	}

	public Map<String, String> getSecurityName2RefSync(String ticker) throws Exception {
		// Returns one entry for the named security, or an empty map when no row matches.
		return securities("SELECT name, TRIM(CONCAT(name, ' ', COALESCE(bbticker, ''))) AS bbt FROM security_info WHERE name=?", ticker);
	}

	private Map<String, String> securities(String query, String name) throws Exception {
		PreparedStatement ps = connection().prepareStatement(query);
		// Only a non-null name is bound; the list queries have no placeholder and pass null.
		if (name != null) ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		Map<String, String> rtn = new TreeMap<String, String>();
		while (rs.next()) rtn.put(rs.getString("bbt"), rs.getString("name"));
		rs.close();
		ps.close();
		return rtn;
	}

	public Vector getContractNames2RefSync(boolean pendingOnly) throws Exception {
		// With pendingOnly set, only contracts never synchronized are listed, sorted by name.
		PreparedStatement ps = connection().prepareStatement("SELECT name FROM contract_info" + (pendingOnly ? " WHERE last_synced IS NULL" : "") + " ORDER BY name");
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) rtn.add(rs.getString(1));
		rs.close();
		ps.close();
		return rtn;
	}

	public void updateSecurityReference(String security, String bbTicker, Map record) throws Exception {
		// bbticker is written first, then the fields; an unknown name updates no row here and
		// finds no id in updateReference.
		PreparedStatement ps = connection().prepareStatement("UPDATE security_info SET bbticker=? WHERE name=?");
		ps.setString(1, bbTicker);
		ps.setString(2, security);
		ps.executeUpdate();
		ps.close();
		updateReference("security", security, record);
	}

	public void updateContractReference(String contract, Map record) throws Exception {
		updateReference("contract", contract, record);
	}

	/** Stores the record (Bloomberg field -> value) in <kind>_info_fields and marks the <kind>_info row synchronized. */
	private void updateReference(String kind, String name, Map record) throws Exception {
		// kind is placed directly into the table and column names; only "security" and "contract"
		// are passed in this class.
		PreparedStatement ps = connection().prepareStatement("SELECT id FROM " + kind + "_info WHERE name=?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		PreparedStatement del = connection().prepareStatement("DELETE FROM " + kind + "_info_fields WHERE " + kind + "_id=? AND bb_fieldname=?");
		PreparedStatement ins = connection().prepareStatement("INSERT INTO " + kind + "_info_fields(" + kind + "_id, bb_fieldname, value) VALUES (?,?,?)");
		PreparedStatement upd = connection().prepareStatement("UPDATE " + kind + "_info SET last_synced=? WHERE id=?");
		// Every row with this name receives the record, so duplicate names are each updated.
		while (rs.next()) {
			int id = rs.getInt(1);
			for (Object o : record.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// Each field is deleted and then inserted, so it appears at most once per id;
				// fields absent from record keep their old rows.
				del.setInt(1, id);
				del.setString(2, e.getKey().toString());
				del.executeUpdate();
				ins.setInt(1, id);
				ins.setString(2, e.getKey().toString());
				// A null value is stored as SQL NULL.
				ins.setString(3, e.getValue() == null ? null : e.getValue().toString());
				ins.executeUpdate();
			}
			// last_synced is set even for an empty record, so the row leaves the pendingOnly lists
			// anyway.
			upd.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			upd.setInt(2, id);
			upd.executeUpdate();
		}
		rs.close();
		ps.close();
		del.close();
		ins.close();
		upd.close();
	}
}
