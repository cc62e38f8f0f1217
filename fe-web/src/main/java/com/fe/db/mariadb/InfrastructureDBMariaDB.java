/*
 * Reads team-organization rows and application access codes from MariaDB and adds to a per-day
 * counter. Each method prepares one statement on connection() and copies the rows into a Map or
 * List. The tblTeamOrganization queries treat each user as a column, so a user id or name picks
 * the column to read, not a row.
 */
package com.fe.db.mariadb;

import com.fe.db.InfrastructureDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InfrastructureDBMariaDB extends InfrastructureDB 
{
	/**
	 * Returns a TreeMap from theme to the value in the column named by userid, so themes come out
	 * sorted. Blank or null values are skipped, and a repeated theme keeps the value from its last
	 * row.
	 */
	public Map getThemes4Users(String userid ) throws Exception
	{
		String query = "select * from tblTeamOrganization ";
		ResultSet rs  = connection().prepareStatement(query).executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		ArrayList cols = new ArrayList();
		for(int i =0;i<rsmd.getColumnCount();i++) {
			cols.add(rsmd.getColumnName(i+1));
		}
		TreeMap map=new TreeMap();
		while(rs.next()) {
			// The value is read by label, so userid must match a column of tblTeamOrganization or
			// this call throws.
			String perm = rs.getString(userid);
			String theme = rs.getString("theme");
			if(perm!=null && !perm.trim().equals("")) {
				map.put(theme, perm);
			}
		}
		
		
		
		
		return map;
	}
	
	public Map getTeamOrg(String themename,List rankOrder) throws Exception
	{
		List<String> themes = splitInList(themename);
		// The leading null keeps the IN list valid when there are no themes. "in (null)" is never
		// true, so no rows match and the map comes back empty.
		String query = "select * from tblTeamOrganization where theme in (null"+",?".repeat(themes.size())+")";
		PreparedStatement ps = connection().prepareStatement(query);
		for(int i=0;i<themes.size();i++) ps.setString(i+1, themes.get(i));
		ResultSet rs  = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		ArrayList cols = new ArrayList();
		for(int i =0;i<rsmd.getColumnCount();i++) {
			cols.add(rsmd.getColumnName(i+1));
		}
		TreeMap map=new TreeMap();
		while(rs.next()) {
			for(Iterator iterator = cols.iterator();iterator.hasNext();) {
				String col = (String)iterator.next();
				String value = rs.getString(col);
				if(value!=null && !value.trim().equals("")) {
					// keep the value that comes earliest in rankOrder for each column; unranked values come last
					if(map.get(col)!=null) {
						int index = rankOrder.indexOf((String)map.get(col));
						// Example with rankOrder [A, B]: if B is held and A arrives, 0 < 1, so A
						// replaces it. A held Z (index -1) is replaced by B. An arriving Z is
						// ignored.
						if(rankOrder.indexOf(value)>=0 && (index<0 || rankOrder.indexOf(value)<index)) {
							map.put(col,value);
						}
					}
					else
						map.put(col,value);
				}
			}
		}
		rs.close();
		ps.close();
		return map;
	}
	
	public void updateBloomberDailyCounter(String currentday, int counter) throws Exception {
		// The row is added to on later calls only if date is a primary or unique key. Otherwise ON
		// DUPLICATE KEY never fires.
		String query = "INSERT INTO tblInfrastructureInfo (date, BBGDailyCounter) " + 
				"VALUES (?," + counter + ") " + 
				"ON DUPLICATE KEY UPDATE BBGDailyCounter=BBGDailyCounter+" + counter;
		PreparedStatement ps = connection().prepareStatement(query);
		ps.setString(1, currentday);
		ps.execute();
		ps.close();
	}

	public List<String> getThemeByUsernameAccess(String username) throws Exception {
		// The user name becomes a backtick-quoted column name, with each backtick doubled. Each
		// theme comes back prefixed "thm-" when that column holds one of the three listed codes.
		String query = "select concat('thm-',theme) from tblTeamOrganization where `"+ username.replace("`","``") +"` IN ('X','B','C')";
		PreparedStatement ps = connection().prepareStatement(query);
		ResultSet rs = ps.executeQuery();
		ArrayList rtn = new ArrayList();
		while(rs.next()) {
			rtn.add(rs.getString(1));
		}
		rs.close();
		ps.close();
		return rtn;
	}
	
	public List getAccessByAppAndUsername(String app, String userid) throws Exception {
		List rtn = new ArrayList();
		PreparedStatement ps = connection().prepareStatement("SELECT access FROM ApplicationUserAccess WHERE application=? and username=?");
		ps.setString(1, app);
		ps.setString(2, userid);
		
		ResultSet rs = ps.executeQuery();
		while(rs.next()!=false) {
			rtn.add(rs.getString(1));
		}
		rs.close();
		ps.close();
		
		return rtn;
	}
	
	public List getUserPermissionNewQuery(String userid) throws Exception {
		List rtn = new ArrayList();
		// Same as getAccessByAppAndUsername, with the application fixed to 'iExec'.
		PreparedStatement ps = connection().prepareStatement("SELECT access FROM ApplicationUserAccess WHERE application='iExec' and username=?");
		ps.setString(1, userid);
		ResultSet rs = ps.executeQuery();
		while(rs.next()!=false) {
			rtn.add(rs.getString(1));
		}
		rs.close();
		ps.close();
		
		
		return rtn;
	}
}
