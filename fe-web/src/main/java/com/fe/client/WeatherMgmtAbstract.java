/*
 * Browses forecast tables for a subclass that supplies the database name and the table suffix.
 * Each public method gets a WeatherNewDB for getDB(), connects it and runs one query. On failure
 * it reports its arguments through ClientErrorMgmt and rethrows, and it closes the connection in
 * finally. getNodes, getColumnNames and getData pass getTsuffix() along. getStData and getGMapData
 * use the table name exactly as given.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.WeatherNewDB;

import java.util.Date;
import java.util.Vector;

/**
 * Forecast browsing over the tables <node>_<getTsuffix()> of the database that getDB() names.
 */
public abstract class WeatherMgmtAbstract {

	/**
	 * Called for each request, both to choose the DB object and to connect it.
	 */
	protected abstract String getDB();

	/**
	 * Appended to table names by WeatherNewDB in the suffix-taking queries.
	 */
	protected abstract String getTsuffix();

	public Vector getNodes(String searchtxt) throws Exception {
		// Getting the DB object happens before the try, so a failure there is neither reported nor
		// followed by closeDB.
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getDB());
		try{
			// A connect failure falls inside the try, so it is reported and the finally block
			// still calls closeDB.
			wdb.connectDB(getDB());
			return wdb.getNodes(wdb.connection(), searchtxt, getTsuffix());
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"searchtxt:"+searchtxt);
			throw e;
		}finally{
			wdb.closeDB();
		}
	}

	public Vector getColumnNames(String tablename) throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getDB());
		try{
			wdb.connectDB(getDB());
			return wdb.getColumnNames(wdb.connection(), tablename, getTsuffix());
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"tablename:"+tablename);
			throw e;
		}finally{
			wdb.closeDB();
		}
	}

	public Vector getData(String tablename, String sdate, String edate) throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getDB());
		try{
			wdb.connectDB(getDB());
			return wdb.getData(wdb.connection(), tablename, sdate, edate, getTsuffix());
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"tablename:"+tablename+",sdate:"+sdate+",edate:"+edate);
			throw e;
		}finally{
			wdb.closeDB();
		}
	}

	public Vector getStData(int latcol, int lonrow, String tablename, Date repdate) throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getDB());
		try{
			wdb.connectDB(getDB());
			// No suffix is passed here; tablename must already be the full table name.
			return wdb.getStData(wdb.connection(), latcol, lonrow, tablename, repdate);
		}catch(Exception e){
			// repdate is logged through Date.toString, and a null date prints as "null".
			ClientErrorMgmt.reportError(e,"latcol:"+latcol+",lonrow:"+lonrow+",tablename:"+tablename+",repdate:"+repdate);
			throw e;
		}finally{
			wdb.closeDB();
		}
	}

	public Vector getGMapData(String field, String tablename, double lonFrom, double lonTo, Date repdate, String timestep, Vector<Integer> cols) throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getDB());
		try{
			wdb.connectDB(getDB());
			// The cols vector is passed through unchanged, and like repdate it is left out of the
			// error context.
			return wdb.getGMapData(wdb.connection(), field, tablename, lonFrom, lonTo, repdate, timestep, cols);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"field:"+field+",tablename:"+tablename+",lonFrom:"+lonFrom+",lonTo:"+lonTo+",repdate:"+repdate+",timestep:"+timestep);
			throw e;
		}finally{
			wdb.closeDB();
		}
	}
}
