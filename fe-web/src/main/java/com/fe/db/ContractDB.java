/*
 * Each method takes its Connection as an argument, so one connection can serve several tables, as
 * generateAllContracts does when it reads titles. Instances come from SuperDB.getContractDB(table,
 * db). SyncManager calls updateMasterTable, then createTable(con, 8), then updateRecords.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

/** One <commodity>_<field> table: records in columns contract, cdate, val and sval. */
public abstract class ContractDB extends SuperDB {
	public abstract void addRecords(Connection con, Vector records) throws Exception;
	public abstract void addSValRecords(Connection con, Vector records) throws Exception;
	public abstract int checkSValueField(Connection con) throws Exception;
	public abstract boolean checkSValueFieldTypeExist(Connection con) throws Exception;
	public abstract int countRecords(Connection con) throws Exception;
	public abstract void createSValTable(Connection con, int decimalpoint) throws Exception;
	public abstract void createTable(Connection con) throws Exception;
	/**
	 * SyncManager passes 8 as decimalpoint for every synchronized table.
	 */
	public abstract void createTable(Connection con, int decimalpoint) throws Exception;
	public abstract String generateSQLXLQueryPlainQuery(String fieldtable, int nmonths, List contractTitleList) throws Exception;
	public abstract List getContractTitles(Connection con) throws Exception;
	/**
	 * generateAllContracts passes the browser's date condition through datequery.
	 */
	public abstract List getContractTitles(Connection con, String datequery) throws Exception;
	public abstract void updateMasterTable(Connection con, String mtable, String fieldname) throws Exception;
	public abstract void updateRecords(Connection con, Vector records) throws Exception;
	public abstract void updateSValRecords(Connection con, Vector records) throws Exception;
}
