package com.fe.client;

import static org.junit.Assert.*;

import com.fe.data.GMapMarkerBean;
import com.fe.db.SuperDB;

import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class WeatherNewMgmtTest {

	@Test
	public void lastMapViewIsSavedAndRead() throws Exception {
		WeatherNewMgmt m = new WeatherNewMgmt();
		m.saveLastGMap(7, 51.5, -0.25);
		Map r = m.getLastGMap();
		assertEquals(7, ((Number) r.get("last_zoomlevel")).intValue());
		assertEquals(51.5, ((Number) r.get("last_latitude")).doubleValue(), 0);
		assertEquals(-0.25, ((Number) r.get("last_longitude")).doubleValue(), 0);
	}

	@Test
	public void forecastTablesAreBrowsed() throws Exception {
		String p = "wt" + System.nanoTime();
		SuperDB db = new SuperDB();
		db.connectDB("fe_weather_new");
		Statement st = db.connection().createStatement();
		try {
			st.execute("CREATE TABLE " + p + "_a_forecast LIKE forecast_form");
			st.execute("CREATE TABLE " + p + "_b_forecast LIKE forecast_form");
			st.execute("CREATE TABLE " + p + "_c_obs LIKE forecast_form");
			st.execute("INSERT INTO " + p + "_a_forecast (report_date,timestep,longitude,c181,c182) VALUES "
					+ "('2024-01-10','006',10,5,6),('2024-01-10','006',11,7,8),('2024-01-10','006',500,9,9),"
					+ "('2024-01-10','012',10,1,1),('2024-02-10','006',10,2,2)");
			WeatherNewMgmt m = new WeatherNewMgmt();
			assertEquals(new HashSet(Arrays.asList(p + "_a", p + "_b")), new HashSet(m.getNodes(p)));

			Vector cols = m.getColumnNames(p + "_a");
			assertEquals(363, cols.size());
			assertTrue(cols.containsAll(Arrays.asList("timestep", "longitude", "c1", "c361")));
			assertFalse(cols.contains("report_date"));

			Vector rows = m.getData(p + "_a", "01/01/2024", "31/01/2024");
			assertEquals(4, rows.size());
			for (Object r : rows) assertEquals("10/01/2024", ((Map) r).get("report_date"));

			java.util.Date d = java.sql.Date.valueOf("2024-01-10");
			Vector st1 = m.getStData(182, 11, p + "_a_forecast", d);
			assertEquals(8, ((Number) ((Map) st1.get(0)).get("da")).intValue());

			Vector marks = m.getGMapData("*", p + "_a_forecast", 10, 11, d, "006", new Vector(Arrays.asList(181, 182)));
			assertEquals(4, marks.size());
			GMapMarkerBean g = new GMapMarkerBean();
			g.setData(6);
			g.setLat(0.5);
			g.setLng(4.5);
			g.setLatcol(182);
			g.setLngrow(10);
			assertTrue(marks.contains(g));

			try {
				m.getData(p + "_none", "01/01/2024", "31/01/2024");
				fail("missing forecast table");
			} catch (java.sql.SQLException e) {
			}
		} finally {
			st.execute("DROP TABLE IF EXISTS " + p + "_a_forecast, " + p + "_b_forecast, " + p + "_c_obs");
			db.closeDB();
		}
	}
}
