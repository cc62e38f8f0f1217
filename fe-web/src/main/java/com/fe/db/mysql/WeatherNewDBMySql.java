/*
 * Reads gridded weather tables from the current MySQL schema and keeps the last map view in a
 * table `gMap`. Table names are formed as a base name plus `_` plus a suffix. `getNodes` and
 * `getColumnNames` discover these names through `information_schema`, and the private
 * `singleColumnValues` runs those lookups. Grid cells are stored as a `longitude` row index and
 * `c<n>` column names. `getLatitude` and `getLongitude` turn those indexes into degrees for the
 * markers built in `getGMapData`. `saveLastGMap` replaces the whole contents of `gMap`, and
 * `getLastGMap` reads back the first row.
 */
package com.fe.db.mysql;

import com.fe.data.GMapMarkerBean;
import com.fe.db.WeatherNewDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.log4j.Logger;

public class WeatherNewDBMySql extends WeatherNewDB {
	private Logger log = Logger.getLogger(WeatherNewDBMySql.class);

	@Override
	public Vector getNodes(Connection con, String searchtxt, String tsuffix)
			throws Exception {
		// The first parameter strips the `_suffix` from each name. REGEXP keeps names ending in
		// it, and LIKE keeps names starting with `searchtxt`. For example, suffix `t` and table
		// `abc_t` returns `abc`.
		String query = "SELECT replace(table_name,?,'') FROM information_schema.tables WHERE table_schema = database() ";
		query = query + " and table_name REGEXP ?\tand table_name LIKE ?";
		log.debug("query:" + query);
		return singleColumnValues(con, query, "_" + tsuffix, "_" + tsuffix
				+ "$", searchtxt + "%");
	}

	@Override
	public Vector getColumnNames(Connection con, String tablename, String tsuffix)
			throws Exception {
		String query = "select column_name from information_schema.columns WHERE TABLE_NAME=?";
		query = query + " and table_schema = database() ";
		log.debug("query:" + query);
		Vector removefields = new Vector();
		removefields.add("id");
		removefields.add("report_date");
		removefields.add("forecast_date");
		// Looks up `tablename_tsuffix` and drops the id and date columns, so only data columns
		// remain.
		Vector rtn = singleColumnValues(con, query, tablename + "_" + tsuffix);
		rtn.removeAll(removefields);
		return rtn;
	}

	// runs the query with the given string parameters and returns the first
	// column of every row
	private Vector singleColumnValues(Connection con, String query,
			String... params) throws Exception {
		PreparedStatement st = con.prepareStatement(query);
		// Parameters bind in order to the `?` placeholders, starting at index 1.
		for (int i = 0; i < params.length; i++) {
			st.setString(i + 1, params[i]);
		}
		ResultSet rs = st.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(rs.getString(1));
		}
		rs.close();
		st.close();
		return rtn;
	}

	@Override
	public Vector getData(Connection con, String tablename, String sdate,
			String edate, String tsuffix) throws Exception {
		String query = "Select * from " + quoteIdentifier(tablename + "_" + tsuffix)
				+ " WHERE report_date BETWEEN ? AND ? order by report_date DESC";
		log.debug("query:" + query);
		// Both bounds must be in day/month/year form, and BETWEEN includes both ends.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		Date sdate1 = sdf.parse(sdate);
		Date edate1 = sdf.parse(edate);
		PreparedStatement ps = con.prepareStatement(query);
		ps.setDate(1, new java.sql.Date(sdate1.getTime()));
		ps.setDate(2, new java.sql.Date(edate1.getTime()));

		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			Map row = new BasicRowProcessor().toMap(rs);
			Date d = (Date) row.get("report_date");
			if (d != null) {
				// `report_date` is turned back into a day/month/year string, so callers get the
				// same format they passed in.
				row.put("report_date", sdf.format(d));
			}
			rtn.add(row);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	@Override
	public Vector getStData(Connection con, int latcol, int lonrow,
			String tablename, Date repdate) throws Exception {
		// `latcol` selects the column `c<latcol>`, returned as `da`, and `lonrow` is matched
		// against the `longitude` row index.
		String query = "SELECT timestep,c" + latcol + " as da from "
				+ quoteIdentifier(tablename) + " WHERE longitude=" + lonrow
				+ " AND report_date=?";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		PreparedStatement ps = con.prepareStatement(query);
		ps.setDate(1, new java.sql.Date(repdate.getTime()));

		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			Map row = new BasicRowProcessor().toMap(rs);
			rtn.add(row);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	@Override
	public Vector getGMapData(Connection con, String field, String tablename,
			double lonFrom, double lonTo, Date repdate, String timestep,
			Vector cols) throws Exception {
		// `field` is inserted as the select list. It must include `longitude` and a `c<n>` column
		// for every entry in `cols`, since both are read by name below.
		String query = "SELECT " + field + " from " + quoteIdentifier(tablename)
				+ " WHERE longitude between " + lonFrom + " AND " + lonTo
				+ " AND report_date=? AND timestep=?";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		PreparedStatement ps = con.prepareStatement(query);
		ps.setDate(1, new java.sql.Date(repdate.getTime()));
		ps.setString(2, timestep);

		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			int longd = rs.getInt("longitude");
			Iterator i = cols.iterator();
			// `cols` must hold `Integer` column numbers. At most 20000 of them are turned into
			// markers for each row.
			for (int count = 0; i.hasNext() && count < 20000; count++) {
				Integer lattd = (Integer) i.next();
				int dat = rs.getInt("c" + lattd);
				GMapMarkerBean gmb = new GMapMarkerBean();
				gmb.setData(dat);
				gmb.setLat(getLatitude(lattd));
				gmb.setLng(getLongitude(longd));

				gmb.setLatcol(lattd);
				gmb.setLngrow(longd);
				// Duplicates are judged by `GMapMarkerBean.equals`, and the `contains` check scans
				// the whole vector for every marker.
				if (!rtn.contains(gmb)) {
					rtn.add(gmb);
				}
			}
		}
		rs.close();
		ps.close();
		return rtn;
	}

	// quotes a table name as a MySQL identifier
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Column index to degrees in half-degree steps: 1 gives -90, 181 gives 0 and 361 gives 90.
	 */
	private double getLatitude(int l) {
		return (l - 181) / 2.0;
	}

	private double getLongitude(int l) {
		// Indexes 1 to 361 map to 0 through 180 degrees, for example 361 gives 180. Higher indexes
		// wrap to negative degrees: 362 gives -179.5 and 720 gives -0.5.
		if (l <= 361) {// longitude between 0 and 180
			return (l - 1) / 2.0;
		} else {// longitude between -180 and 0
			return (l - 721) / 2.0;
		}
	}

	@Override
	public void saveLastGMap(Connection con, int zoomlevel, double lat,
			double lng) throws Exception {
		Statement st = con.createStatement();
		// Clears every row first so that `gMap` holds only the latest view.
		st.executeUpdate("delete from  gMap");
		st.close();
		PreparedStatement ps = con
				.prepareStatement("INSERT INTO gMap(last_latitude,last_longitude,last_zoomlevel) values(?,?,?)");
		ps.setDouble(1, lat);
		ps.setDouble(2, lng);
		ps.setInt(3, zoomlevel);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public Map getLastGMap(Connection con) throws Exception {
		PreparedStatement ps = con
				.prepareStatement("select * from gMap");
		ResultSet rs = ps.executeQuery();
		Map row = null;
		// Only the first row is read. The result is null when no view has been saved.
		if (rs.next()) {
			row = new BasicRowProcessor().toMap(rs);
		}
		rs.close();
		ps.close();
		return row;
	}
}
