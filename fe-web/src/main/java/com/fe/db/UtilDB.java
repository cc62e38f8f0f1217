/*
 * Declares the operations on a dataset database for a dialect subclass to supply: commodity,
 * field-table and contract listings, raw data reads and edits, saved charts, sync dates and server
 * connection lists. SuperDB.getUtilDB builds one and records the database name; nearly every
 * method then takes a Connection from the caller instead of using the inherited one.
 */
package com.fe.db;

import com.fe.ValueObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** Lists, field tables, raw data and saved charts of a dataset's database. */
public abstract class UtilDB extends SuperDB {
	public abstract void LastSyncUpdate(Connection con) throws Exception;
	public abstract TreeMap dailyStrategyData(Connection con, String date, String contractname, String fields) throws Exception;
	public abstract void deleteContracts(Connection con, String field_tablename, String contract) throws Exception;
	/**
	 * Raw rows are described by column maps: delete takes one map, updateRawData the old and the
	 * new values.
	 */
	public abstract void deleteRawData(Connection con, String tablename, Map<String,String> data) throws Exception;
	public abstract void deleteSavedChart(Connection con, int id) throws Exception;
	public abstract String getFieldOriginal(Connection con, String tablename) throws Exception;
	/**
	 * Four raw data reads share a datequery and commodity: one returns a Vector, the others Maps,
	 * and getRawData2Contract adds a contract argument to getRawData2.
	 */
	public abstract Vector getRawData(String datequery, Connection con, String tablename, String commodity) throws Exception;
	public abstract Map getRawData2(String datequery, Connection con, String fieldname, String commodity) throws Exception;
	public abstract Map getRawData2Contract(String datequery, Connection con, String fieldname, String contrat, String commodity) throws Exception;
	public abstract Map getRawData3(String datequery, Connection con, String tablename, String commodity) throws Exception;
	public abstract List getRecordCount4Commodity(Connection con, String commodity) throws Exception;
	public abstract List getRecordCount4Contracts(Connection con, String commodity, String contract) throws Exception;
	public abstract Map getSavedChartItem(Connection con, int id) throws Exception;
	public abstract Vector getUniqueContracts(Connection con, String field_tablename) throws Exception;
	/**
	 * killConnections and showOldConnections take no Connection argument, unlike the rest; the
	 * latter takes an age in minutes and a computer name.
	 */
	public abstract void killConnections(List<Integer> conids) throws Exception;
	public abstract java.util.Date lastSyncDate(Connection con) throws Exception;
	/**
	 * lastSyncDays takes today from the caller instead of reading the clock.
	 */
	public abstract int lastSyncDays(Connection con, java.util.Date today) throws Exception;
	public abstract Map listAllCommoditiesAndFields(Connection con) throws Exception;
	/**
	 * Three contract title listings take the same jointables text; the LCase variant returns a
	 * plain list of strings, the others TreeMaps of Vectors.
	 */
	public abstract TreeMap<String, Vector> listAllContractTitles(Connection con, String jointables) throws Exception;
	public abstract TreeMap<String, Vector> listAllContractTitles2(Connection con, String jointables) throws Exception;
	public abstract List<String> listAllContractTitles2LCase(Connection con, String jointables) throws Exception;
	public abstract List<Map> listAllOrphanedAssets(Connection con) throws Exception;
	public abstract String listAllTable4Commodity(Connection con, String fieldtype, String commodity) throws Exception;
	/**
	 * Table listings for a field type come for one commodity, for a Vector of commodities as names
	 * or as ValueObjects, or with no commodity at all.
	 */
	public abstract List<String> listAllTables4Commodities(Connection con, String fieldtype, Vector<String> commodities) throws Exception;
	public abstract Vector<ValueObject> listAllTables4Commodities2(Connection con, String fieldtype, Vector<String> commodities) throws Exception;
	public abstract List<String> listAllTables4Commodity(Connection con, String fieldtype) throws Exception;
	public abstract List<Map> listAllTables4Fields(Connection con, String field_arr, String commodity_arr) throws Exception;
	public abstract List listAllUniqueFields(Connection con) throws Exception;
	public abstract List listAllUniqueFields(Connection con, String commodity) throws Exception;
	public abstract List listCommodities(Connection con) throws Exception;
	public abstract List listCommoditiesFirstLetters(Connection con) throws Exception;
	public abstract List listCommoditiesWithFilter(Connection con, String filter) throws Exception;
	public abstract List listFieldTables(Connection con, String mtable) throws Exception;
	public abstract List listFieldTables4Admin(Connection con, String mtable) throws Exception;
	public abstract TreeMap listSavedChart(Connection con) throws Exception;
	public abstract void removeAllOrphanedAssets(Connection con) throws Exception;
	/**
	 * The remove and rename methods return a boolean; the delete methods return nothing.
	 */
	public abstract boolean removeCommodityAndFields(Connection con, String commodity) throws Exception;
	public abstract boolean removeFieldTable(Connection con, String ftable) throws Exception;
	public abstract boolean renameFieldTable(Connection con, String ftable, String fieldoriginal) throws Exception;
	/**
	 * savedChart stores a chart from a Map; listSavedChart lists them, and getSavedChartItem and
	 * deleteSavedChart work by int id.
	 */
	public abstract void savedChart(Connection con, Map data) throws Exception;
	public abstract ArrayList showOldConnections(int minutesbefore, String computername) throws Exception;
	public abstract List uniqueFields(Connection con) throws Exception;
	public abstract void updateRawData(Connection con, String tablename, Map<String,String> olddata, Map<String,String> newdata) throws Exception;
}
