/*
 * Supplies the new-weather database name and the forecast table suffix to WeatherMgmtAbstract. It
 * also stores and reads the last map view (zoom level and centre) in the database named by
 * db_weather_world.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.db.SuperDB;
import com.fe.db.WeatherNewDB;

import java.util.Map;

public class WeatherNewMgmt extends WeatherMgmtAbstract{
	/**
	 * Static, so both names are read from Config once, when the class loads.
	 */
	private static String dbname = Config.getString("db_weather_new");
	private static String weatherworld = Config.getString("db_weather_world");
	
	private static String tablesuffix = "forecast";		
	
	@Override
	protected String getDB(){		
		return dbname;
	}
	
	protected String getWorldDB(){		
		return weatherworld;
	}
	
	
	@Override
	protected String getTsuffix(){
		return tablesuffix;
	}
	
	public void saveLastGMap(int zoomlevel,double lat, double lng) throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getWorldDB());
		try{
			wdb.connectDB(getWorldDB());
			wdb.saveLastGMap(wdb.connection(),zoomlevel,lat,lng);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,null);
			throw e;
		}finally{
			wdb.closeDB();
		}
			
	}
	
	public Map getLastGMap() throws Exception {
		WeatherNewDB wdb = new SuperDB().getWeatherNewDB(getWorldDB());
		try{
			wdb.connectDB(getWorldDB());
			Map data = wdb.getLastGMap(wdb.connection());			
			return data;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,null);
			throw e;
		}finally{
			wdb.closeDB();
		}
			
	}
	
	
	/**
	 * Rounds to Rpl decimal places by scaling by 10^Rpl and rounding: round(3.14159, 2) goes to
	 * 314.159, then 314, then 3.14 as a float.
	 */
	private float round(double  Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);
		  Rval = Rval * p;
		  float tmp = Math.round(Rval);
		  return tmp/p;
	}
	
	
	
}
