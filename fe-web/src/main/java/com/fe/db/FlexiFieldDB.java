/*
 * Reads and writes user-defined fields in two places: definitions as rows of flexi_field, and
 * values in one of three data tables chosen by name. Every method runs on the inherited
 * connection, so connectDB must come first. A table name cannot be a bound parameter, so each
 * query that builds one from a caller's string passes it through dataTable first. Renaming or
 * deleting a definition first changes the matching value rows through changeValues, which looks
 * the definition up by id and must run while that row still holds the old name.
 */
package com.fe.db;

import com.fe.data.FlexiField;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * User-defined fields of the reference data: their definitions in flexi_field, and their values in
 * one of the data tables, a row per (idfield, idvalue, fieldname).
 */
public class FlexiFieldDB extends SuperDB {

	/**
	 * Lower-case names only, since dataTable lower-cases its input before the lookup.
	 */
	private static final List<String> DATA_TABLES = Arrays.asList("security_flexi_data", "commodity_flexi_data", "fundamental_flexi_data");

	public static FlexiFieldDB getFlexiFieldDB() { return new FlexiFieldDB(); }

	/** The data table's name in lower case; any other name is refused. */
	private static String dataTable(String tablename) throws Exception {
		// The check ignores case: "Security_Flexi_Data" passes and comes back as
		// "security_flexi_data", while "trades" throws before any SQL is built.
		if (tablename == null || !DATA_TABLES.contains(tablename.toLowerCase()))
			throw new Exception("Unknown flexi data table: " + tablename);
		return tablename.toLowerCase();
	}

	/** Field name -> value of the row idvalue; a null idfield matches any. */
	public Map getFlexiFieldData(String tablename, String idfield, String idvalue) throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT fieldname, value FROM " + dataTable(tablename)
				+ " WHERE idvalue=? AND (? IS NULL OR idfield=?)");
		ps.setString(1, idvalue);
		// idfield fills both the IS NULL test and the equality test; a null makes the first test
		// true for every row, so every idfield matches.
		ps.setString(2, idfield);
		ps.setString(3, idfield);
		ResultSet rs = ps.executeQuery();
		// Sorted by field name; if several matched rows share a field name, the one read last
		// wins.
		TreeMap rtn = new TreeMap();
		while (rs.next()) rtn.put(rs.getString(1), rs.getString(2));
		rs.close();
		ps.close();
		return rtn;
	}

	/** The table's field definitions in display order. */
	public List getFlexiFields(String tablename) throws Exception {
		// id breaks ties, so fields with the same displayorder keep a fixed order.
		PreparedStatement ps = connection().prepareStatement("SELECT * FROM flexi_field WHERE tablename=? ORDER BY displayorder, id");
		ps.setString(1, tablename);
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			FlexiField f = new FlexiField();
			f.setId(rs.getLong("id"));
			f.setTablename(rs.getString("tablename"));
			f.setFieldname(rs.getString("fieldname"));
			f.setFieldtype(rs.getString("fieldtype"));
			f.setDisplayorder(rs.getInt("displayorder"));
			rtn.add(f);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	public void updateFlexiFieldOrder(long id, int order) throws Exception {
		PreparedStatement ps = connection().prepareStatement("UPDATE flexi_field SET displayorder=? WHERE id=?");
		ps.setInt(1, order);
		ps.setLong(2, id);
		ps.executeUpdate();
		ps.close();
	}

	/** Writes each entry of data (field name -> value), replacing the value already held. */
	public void saveFlexiFieldData(String tablename, String idfield, String idvalue, Map data) throws Exception {
		// ON DUPLICATE KEY UPDATE, MySQL/MariaDB syntax, turns the insert into an update of value
		// when the row collides on a unique key of the table. An empty map writes nothing.
		PreparedStatement ps = connection().prepareStatement("INSERT INTO " + dataTable(tablename)
				+ "(idfield, idvalue, fieldname, value) VALUES (?,?,?,?) ON DUPLICATE KEY UPDATE value=VALUES(value)");
		Iterator ite = data.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry e = (Map.Entry) ite.next();
			ps.setString(1, idfield);
			ps.setString(2, idvalue);
			ps.setString(3, String.valueOf(e.getKey()));
			// A null value is stored as SQL NULL rather than the text "null".
			ps.setString(4, e.getValue() == null ? null : String.valueOf(e.getValue()));
			ps.executeUpdate();
		}
		ps.close();
	}

	/** A new name is carried over to the values saved under the old one. */
	public void updateFlexiField(long id, FlexiField field) throws Exception {
		// Runs before flexi_field is updated, because changeValues reads the old name from that
		// row; the rename reaches every value row with the old name in the field's table, whatever
		// its idfield.
		changeValues(id, "UPDATE %s SET fieldname=? WHERE fieldname=?", field.getFieldname());
		PreparedStatement ps = connection().prepareStatement("UPDATE flexi_field SET fieldname=?, fieldtype=?, displayorder=? WHERE id=?");
		ps.setString(1, field.getFieldname());
		ps.setString(2, field.getFieldtype());
		ps.setInt(3, field.getDisplayorder());
		ps.setLong(4, id);
		ps.executeUpdate();
		ps.close();
	}

	public void addFlexiField(FlexiField field) throws Exception {
		PreparedStatement ps = connection().prepareStatement("INSERT INTO flexi_field(tablename, fieldname, fieldtype, displayorder) VALUES (?,?,?,?)");
		ps.setString(1, field.getTablename());
		ps.setString(2, field.getFieldname());
		ps.setString(3, field.getFieldtype());
		ps.setInt(4, field.getDisplayorder());
		ps.executeUpdate();
		ps.close();
	}

	/** Removes the field and the values saved under it. */
	public void deleteFlexiField(long id) throws Exception {
		// Values go first: once the definition row is gone, changeValues could no longer find its
		// table and name.
		changeValues(id, "DELETE FROM %s WHERE fieldname=?", null);
		PreparedStatement ps = connection().prepareStatement("DELETE FROM flexi_field WHERE id=?");
		ps.setLong(1, id);
		ps.executeUpdate();
		ps.close();
	}

	/** Runs sql (%s: the field's data table) on the values of field id, given the new name if any. */
	private void changeValues(long id, String sql, String newname) throws Exception {
		PreparedStatement ps = connection().prepareStatement("SELECT tablename, fieldname FROM flexi_field WHERE id=?");
		ps.setLong(1, id);
		ResultSet rs = ps.executeQuery();
		// A definition whose table is not one of the data tables has no values to change, so
		// nothing runs.
		if (rs.next() && DATA_TABLES.contains(rs.getString(1).toLowerCase())) {
			PreparedStatement ps2 = connection().prepareStatement(String.format(sql, dataTable(rs.getString(1))));
			int i = 1;
			// Parameter order follows the sql text: with a new name, ?1 is the new name and ?2 the
			// old one; without it, ?1 is the old name.
			if (newname != null) ps2.setString(i++, newname);
			ps2.setString(i, rs.getString(2));
			ps2.executeUpdate();
			ps2.close();
		}
		rs.close();
		ps.close();
	}
}
