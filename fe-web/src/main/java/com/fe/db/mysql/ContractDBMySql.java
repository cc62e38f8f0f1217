/*
 * Stores dated numeric or string values per named contract in one MySQL table, whose name is fixed
 * at construction, and answers queries about that table. Rows are keyed by the pair (cdate,
 * contract): the update methods look a key up first and then insert or update, while the add
 * methods always insert. The create methods build the table with `CREATE TABLE IF NOT EXISTS`, so
 * they can run before every load. The remaining methods count rows, list contract names, record
 * the table in `asset_master`, or build a pivot query over a given table.
 */
package com.fe.db.mysql;

import com.fe.data.Contract;
import com.fe.data.Strategy;
import com.fe.db.ContractDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ContractDBMySql extends ContractDB {
	/**
	 * Logs under the category of the `ContractDB` parent class, not this subclass, so its debug
	 * output is configured with that class's logger.
	 */
	private Logger log = Logger.getLogger(ContractDB.class);

	/**
	 * Table name pasted directly into every SQL string built here, except the pivot query, which
	 * takes its own table argument.
	 */
	private String tablename;

	public ContractDBMySql(String tablename) {
		this.tablename = tablename;
	}

	public ContractDBMySql() {
	}

	// update contract table
	// records: Vector of Contract. List of contracts to be inserted or updated
	// to DB.
	@Override
	public void updateRecords(Connection con, Vector records) throws Exception {
		// All three statements are prepared once and reused for every record. They are closed only
		// after the loop.
		PreparedStatement st = con.prepareStatement("INSERT into " + tablename
				+ " (cdate,contract,val) VALUES(?,?,?) ");
		PreparedStatement st1 = con.prepareStatement("SELECT cdate FROM "
				+ tablename + " WHERE cdate=? AND contract=?");
		PreparedStatement st2 = con.prepareStatement("UPDATE " + tablename
				+ " SET val=? WHERE cdate=? AND contract=?");
		log.debug("records: size:" + records.size());
		for (Iterator i = records.iterator(); i.hasNext();) {
			Contract contract = (Contract) i.next();
			log.debug("contract: date():" + contract.getCdate());
			// `setDate` sends only the date part of `getCdate()`, so lookups and writes match on
			// the day. The `datetime` column then holds midnight of that day.
			st1.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
			st1.setString(2, contract.getName());
			// An upsert on (cdate, contract): no existing row means insert, otherwise overwrite
			// `val`. Two records with the same key in one call leave the later value in place.
			if (!st1.executeQuery().next()) {
				st.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
				st.setString(2, contract.getName());
				st.setDouble(3, contract.getValue());
				st.executeUpdate();
			} else {
				st2.setDouble(1, contract.getValue());
				st2.setDate(2, new java.sql.Date(contract.getCdate().getTime()));
				st2.setString(3, contract.getName());
				st2.executeUpdate();
			}
		}
		st1.close();
		st2.close();
		st.close();
	}

	// insert contracts to DB
	// records: Vector of Contracts. List of contracts which is going to be
	// inserted.
	@Override
	public void addRecords(Connection con, Vector records) throws Exception {
		// Plain insert with no existence check, so a key that is already present gets a second
		// row.
		Contract contract;
		log.debug("records: size:" + records.size());
		PreparedStatement st = con.prepareStatement("INSERT into " + tablename
				+ "(cdate,contract,val) VALUES(?,?,?) ");
		for (Iterator i = records.iterator(); i.hasNext();) {
			contract = (Contract) i.next();
			log.debug("contract: date():" + contract.getCdate());
			log.debug("contract: sqldbs():"
					+ new java.sql.Date(contract.getCdate().getTime()));
			log.debug("contract: this.tablename():" + tablename);
			st.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
			st.setString(2, contract.getName());
			st.setDouble(3, contract.getValue());
			st.executeUpdate();
		}
		st.close();
	}

	/**
	 * `decimalpoint` sets the scale of `val`. For example, 4 gives `numeric(20,4)`, which is 16
	 * integer digits and 4 decimals.
	 */
	@Override
	public void createTable(Connection con, int decimalpoint) throws Exception {
		String query = "CREATE TABLE IF NOT EXISTS " + tablename + " ( ";
		query = query + "cdate datetime NOT NULL ,";
		query = query + "contract varchar(50), ";
		query = query + "val numeric(20," + decimalpoint + ")  ";
		query = query + ") ";
		Statement st = con.createStatement();
		st.execute(query);
		st.close();
	}

	/**
	 * Same layout with a fixed `numeric(18,2)`, which is 16 integer digits and 2 decimals.
	 */
	@Override
	public void createTable(Connection con) throws Exception {
		String query = "CREATE TABLE IF NOT EXISTS " + tablename + " ( ";
		query = query + "cdate datetime NOT NULL ,";
		query = query + "contract varchar(50), ";
		query = query + "val numeric(18,2)  ";
		query = query + ") ";
		Statement st = con.createStatement();
		st.execute(query);
		st.close();
	}

	/**
	 * Upsert like `updateRecords`, but elements must be `Strategy` objects and the table needs the
	 * `sval` column created by `createSValTable`.
	 */
	@Override
	public void updateSValRecords(Connection con, Vector records)
			throws Exception {
		PreparedStatement st = con
				.prepareStatement("INSERT into "
						+ tablename
						+ "(cdate,contract,val,sval) VALUES(?,?,?,?) ");
		PreparedStatement st1 = con.prepareStatement("SELECT cdate FROM "
				+ tablename + " WHERE cdate=? AND contract=?");
		PreparedStatement st2 = con.prepareStatement("UPDATE " + tablename
				+ " SET val=?,sval=? WHERE cdate=? AND contract=?");
		for (Iterator i = records.iterator(); i.hasNext();) {
			Strategy contract = (Strategy) i.next();
			st1.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
			st1.setString(2, contract.getName());
			if (!st1.executeQuery().next()) {
				st.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
				st.setString(2, contract.getName());
				// Each row holds either a string or a number. A non-null `getSvalue()` stores NULL
				// in `val` and the string in `sval`; otherwise `val` gets `getValue()` and `sval`
				// gets the null string.
				if (contract.getSvalue() != null) {
					st.setObject(3, null);
				} else {
					st.setDouble(3, contract.getValue());
				}
				st.setString(4, contract.getSvalue());
				st.executeUpdate();
			} else {
				if (contract.getSvalue() != null) {
					st2.setObject(1, null);
				} else {
					st2.setDouble(1, contract.getValue());
				}
				st2.setString(2, contract.getSvalue());
				st2.setDate(3, new java.sql.Date(contract.getCdate().getTime()));
				st2.setString(4, contract.getName());
				st2.executeUpdate();
			}
		}
		st1.close();
		st2.close();
		st.close();
	}

	@Override
	public void addSValRecords(Connection con, Vector records) throws Exception {
		PreparedStatement st = con.prepareStatement("INSERT into " + tablename
				+ "(cdate,contract,sval) VALUES(?,?,?) ");
		for (Iterator i = records.iterator(); i.hasNext();) {
			Strategy contract = (Strategy) i.next();

			st.setDate(1, new java.sql.Date(contract.getCdate().getTime()));
			st.setString(2, contract.getName());
			st.setString(3, contract.getSvalue());
			st.executeUpdate();
		}
		st.close();
	}

	// create table structure for instrument series
	@Override
	public void createSValTable(Connection con, int decimalpoint)
			throws Exception {
		// Same as the numeric table plus a `sval varchar(50)` column, so one table can hold both
		// string and numeric series.
		String query = "CREATE TABLE IF NOT EXISTS " + tablename + " ( ";
		query = query + "cdate datetime NOT NULL ,";
		query = query + "contract varchar(50), ";
		query = query + "sval varchar(50), ";
		query = query + "val numeric(20," + decimalpoint + ")  ";
		query = query + ") ";
		Statement st = con.createStatement();
		st.execute(query);
		st.close();
	}

	// find out the number of records where value is not null
	@Override
	public int checkSValueField(Connection con) throws Exception {
		String query = "select count(*) as cnum  from " + tablename
				+ " where val is not null";
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(query);
		// The starting value of 1 is returned only if no row comes back. `count(*)` always yields
		// one row, so the result is the real count, 0 included.
		int valcount = 1;

		if (rs.next()) {
			valcount = rs.getInt("cnum");
		}
		rs.close();
		st.close();
		return valcount;

	}

	// find out the number of total records
	@Override
	public int countRecords(Connection con) throws Exception {
		String query = "select count(*) as cnum  from " + tablename + " ";
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(query);
		int valcount = 1;

		if (rs.next()) {
			valcount = rs.getInt("cnum");
		}
		rs.close();
		st.close();
		return valcount;

	}

	// check if sval field exist in the database
	@Override
	public boolean checkSValueFieldTypeExist(Connection con) throws Exception {
		// Looks the column up in `INFORMATION_SCHEMA`, limited to the schema named by `getDb()`,
		// because the same table name can exist in several schemas.
		String query = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?"
				+ " AND COLUMN_NAME = 'sval' AND table_schema = ?";
		PreparedStatement st = con.prepareStatement(query);
		st.setString(1, tablename);
		st.setString(2, getDb());
		ResultSet rs = st.executeQuery();
		boolean exist = false;

		if (rs.next()) {
			exist = true;
		}
		rs.close();
		st.close();
		return exist;
	}

	// get contract list from the table
	@Override
	public List getContractTitles(Connection con) throws Exception {
		Vector rtn = new Vector();
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("SELECT distinct contract FROM "
				+ tablename);
		while (rs.next()) {
			rtn.add(rs.getString("contract"));
		}
		rs.close();
		st.close();
		return rtn;
	}

	// get contract list from the table
	@Override
	public List getContractTitles(Connection con, String datequery)
			throws Exception {
		Vector rtn = new Vector();
		Statement st = con.createStatement();
		// The caller's filter is first rewritten by `MySQLDateQueryGen.convertFromSQL`. The
		// converted text is inserted verbatim after WHERE, and a null or empty result lists every
		// contract.
		datequery = MySQLDateQueryGen.convertFromSQL(datequery);
		ResultSet rs = st.executeQuery("SELECT distinct contract FROM "
				+ tablename
				+ (datequery != null && !datequery.equals("") ? "  WHERE "
						+ datequery : ""));
		while (rs.next()) {
			rtn.add(rs.getString("contract"));
		}
		rs.close();
		st.close();
		return rtn;
	}

	// update master table which stores information of which field table belong
	// to which commodity/instrument
	@Override
	public void updateMasterTable(Connection con, String mtable,
			String fieldname) throws Exception {
		// Creates the mapping table on first use, so this method can be called before anything
		// else touches `asset_master`.
		String query = "CREATE TABLE IF NOT EXISTS asset_master ( ";
		query = query + "commodity varchar(50) NOT NULL ,";
		query = query + "commodity_field varchar(100), ";
		query = query + "commodity_fieldoriginal varchar(100) ";
		query = query + ") ";
		Statement st = con.createStatement();
		st.execute(query);
		st.close();
		PreparedStatement st1 = con
				.prepareStatement("SELECT commodity FROM asset_master WHERE commodity=? AND commodity_field=?");
		PreparedStatement st2 = con
				.prepareStatement("INSERT into asset_master(commodity,commodity_field,commodity_fieldoriginal) VALUES(?,?,?) ");
		st1.setString(1, mtable);
		st1.setString(2, tablename);
		// Insert only when (commodity, commodity_field) is not yet present, so repeated calls add
		// nothing. A later call with a different `fieldname` does not change the stored
		// `commodity_fieldoriginal`.
		if (!st1.executeQuery().next()) {
			st2.setString(1, mtable);
			st2.setString(2, tablename);
			st2.setString(3, fieldname);
			st2.executeUpdate();
		}
		st1.close();
		st2.close();

	}

	// generate mysql query that pivots contract values into columns, one row
	// per date, for the last nmonths months
	@Override
	public String generateSQLXLQueryPlainQuery(String fieldtable, int nmonths,
			List contractTitleList) {
		// With titles A and B the query selects `cdate`, then `MAX(CASE WHEN contract='A' THEN val
		// END) AS` A and the same for B. It groups by `cdate`, newest first, so each date becomes
		// one row with one column per contract. An empty list yields just `cdate`.
		String rtn = "SELECT cdate ";
		for (Iterator it = contractTitleList.iterator(); it.hasNext();) {
			String contract = (String) it.next();
			rtn = rtn
					+ ",\r\nMAX(CASE WHEN contract='"
					+ contract
					+ "' THEN val END) AS `"
					+ contract
					+ "` ";
		}
		// Reads from the `fieldtable` argument, not this object's table. For example, nmonths 6
		// keeps rows with `cdate` on or after six months before the current timestamp.
		rtn = rtn + "\r\nFROM " + fieldtable
				+ " WHERE cdate>=DATE_ADD(CURRENT_TIMESTAMP(), INTERVAL -"
				+ nmonths + " month) GROUP BY cdate ORDER BY cdate DESC";
		return rtn;
	}
}
