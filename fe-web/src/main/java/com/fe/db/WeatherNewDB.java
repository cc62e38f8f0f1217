/*
 * Declares weather forecast table reads and the saving of the last map view for a subclass to
 * supply. SuperDB.getWeatherNewDB always builds the MySQL version, and each method takes a
 * Connection from the caller.
 */
package com.fe.db;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/** Weather forecast tables and the last map view. */
public abstract class WeatherNewDB extends SuperDB {
	public abstract Vector getColumnNames(Connection con, String tablename, String tsuffix) throws Exception;
	public abstract Vector getData(Connection con, String tablename, String sdate, String edate, String tsuffix) throws Exception;
	/**
	 * Reads a longitude band, lonFrom to lonTo, for one report date and time step.
	 */
	public abstract Vector getGMapData(Connection con, String field, String tablename, double lonFrom, double lonTo, Date repdate, String timestep, Vector cols) throws Exception;
	public abstract Map getLastGMap(Connection con) throws Exception;
	public abstract Vector getNodes(Connection con, String searchtxt, String tsuffix) throws Exception;
	public abstract Vector getStData(Connection con, int latcol, int lonrow, String tablename, Date repdate) throws Exception;
	public abstract void saveLastGMap(Connection con, int zoomlevel, double lat, double lng) throws Exception;
}
