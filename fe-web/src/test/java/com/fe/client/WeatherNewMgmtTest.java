/*
 * Tests WeatherNewMgmt on the fe_weather_new database: saving and reading the last map view,
 * browsing forecast tables created LIKE forecast_form under a nanosecond prefix, and fetching map
 * markers. Markers are fetched as a page would, by starting Jetty on the src/main/webapp folder
 * and posting a DWR plain call. Each test drops its tables in a finally block.
 */
package com.fe.client;

import static org.junit.Assert.*;

import com.fe.db.SuperDB;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class WeatherNewMgmtTest {

	@Test
	public void lastMapViewIsSavedAndRead() throws Exception {
		WeatherNewMgmt m = new WeatherNewMgmt();
		// Zoom, latitude and longitude are stored and must read back unchanged.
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
			// The _c_obs table lacks the _forecast suffix, so getNodes must ignore it and report
			// the other two without the suffix.
			st.execute("CREATE TABLE " + p + "_c_obs LIKE forecast_form");
			st.execute("INSERT INTO " + p + "_a_forecast (report_date,timestep,longitude,c181,c182) VALUES "
					+ "('2024-01-10','006',10,5,6),('2024-01-10','006',11,7,8),('2024-01-10','006',500,9,9),"
					+ "('2024-01-10','012',10,1,1),('2024-02-10','006',10,2,2)");
			WeatherNewMgmt m = new WeatherNewMgmt();
			assertEquals(new HashSet(Arrays.asList(p + "_a", p + "_b")), new HashSet(m.getNodes(p)));

			Vector cols = m.getColumnNames(p + "_a");
			// 363 columns are timestep, longitude and c1 to c361, with report_date left out.
			assertEquals(363, cols.size());
			assertTrue(cols.containsAll(Arrays.asList("timestep", "longitude", "c1", "c361")));
			assertFalse(cols.contains("report_date"));

			// Dates go in as dd/MM/yyyy; the four January rows are returned, including longitude
			// 500 and timestep 012, and the February row is not.
			Vector rows = m.getData(p + "_a", "01/01/2024", "31/01/2024");
			assertEquals(4, rows.size());
			for (Object r : rows) assertEquals("10/01/2024", ((Map) r).get("report_date"));

			java.util.Date d = java.sql.Date.valueOf("2024-01-10");
			// Column c182 at longitude 11 on the 10th holds 8, returned under the key da.
			Vector st1 = m.getStData(182, 11, p + "_a_forecast", d);
			assertEquals(8, ((Number) ((Map) st1.get(0)).get("da")).intValue());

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

	/** The markers as a page asks for them: the web app of src/main/webapp, numbers sent by DWR. */
	@Test
	public void mapMarkersThroughDwr() throws Exception {
		String t = "wt" + System.nanoTime() + "_forecast";
		SuperDB db = new SuperDB();
		db.connectDB("fe_weather_new");
		Statement st = db.connection().createStatement();
		// Port 0 lets Jetty pick a free port, which is read back from the connector.
		Server server = new Server(0);
		try {
			st.execute("CREATE TABLE " + t + " LIKE forecast_form");
			st.execute("INSERT INTO " + t + " (report_date,timestep,longitude,c181,c182) VALUES "
					+ "('2024-01-10','006',1,11,12),('2024-01-10','006',2,21,22),('2024-01-10','006',500,9,9),('2024-01-10','012',1,1,1)");
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading makes the web app use the test classpath's classes and
			// settings.
			app.setParentLoaderPriority(true);
			server.setHandler(app);
			server.start();
			URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/dwr/call/plaincall/WeatherNewMgmt.getGMapData.dwr");
			// param6 is an array of references to the column numbers 181 and 182. With param2 and
			// param3 as 1 and 2, the result holds only longitudes 1 and 2 at timestep 006. Column
			// 181 maps to lat 0.0 and 182 to 0.5, while longitude 1 maps to lng 0.0 and 2 to 0.5.
			String both = gMapData(url, t, "longitude,c181,c182", "c0-e1=number:181\nc0-e2=number:182\nc0-param6=array:[reference:c0-e1,reference:c0-e2]");
			assertTrue(both, both.contains("[{data:11,lat:0.0,latcol:181,lng:0.0,lngrow:1},{data:12,lat:0.5,latcol:182,lng:0.0,lngrow:1},"
					+ "{data:21,lat:0.0,latcol:181,lng:0.5,lngrow:2},{data:22,lat:0.5,latcol:182,lng:0.5,lngrow:2}]"));
			// With only column 182 asked for, just its two markers remain.
			String one = gMapData(url, t, "longitude,c182", "c0-e1=number:182\nc0-param6=array:[reference:c0-e1]");
			assertTrue(one, one.contains("[{data:12,lat:0.5,latcol:182,lng:0.0,lngrow:1},{data:22,lat:0.5,latcol:182,lng:0.5,lngrow:2}]"));
		} finally {
			// The server is stopped before the table is dropped.
			server.stop();
			st.execute("DROP TABLE IF EXISTS " + t);
			db.closeDB();
		}
	}

	private static String gMapData(URL url, String table, String field, String cols) throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body follows DWR's plain-call format, with typed parameters: the date is the
			// epoch milliseconds of local midnight on 10 January, and cols supplies param6 with
			// its referenced elements.
			out.write(("callCount=1\nc0-scriptName=WeatherNewMgmt\nc0-methodName=getGMapData\nc0-id=0\nc0-param0=string:" + field
					+ "\nc0-param1=string:" + table + "\nc0-param2=number:1\nc0-param3=number:2\nc0-param4=date:"
					+ java.sql.Date.valueOf("2024-01-10").getTime() + "\nc0-param5=string:006\n" + cols
					+ "\nbatchId=0\ninstanceId=0\npage=\nscriptSessionId=\n").getBytes("UTF-8"));
		}
		// The DWR reply is script text, so the tests search it for the expected marker list
		// instead of parsing it.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
