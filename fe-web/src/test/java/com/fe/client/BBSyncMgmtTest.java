/*
 * Exercises BBSyncMgmt against the fe_reference, fe_market and fe_securities databases. Each test
 * writes the service's answers to a temporary CSV file named by the bloomberg_data_file property.
 * Every name carries the prefix u so repeated runs and leftover rows do not collide. referenceSync
 * covers single, pending-only and full reference synchronisation and the open-connection count;
 * downloadSchedules covers saving, listing, running on demand, scheduling and deleting download
 * queries; scheduleRunsByItself waits for Quartz to fire a saved query.
 */
package com.fe.client;

import static org.junit.Assert.*;

import com.fe.data.BBSyncTrigger;
import com.fe.db.BBSyncDB;
import com.fe.rhino.DbWrapper;
import com.fe.test.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class BBSyncMgmtTest {
	/**
	 * JUnit builds a new instance per test method, so every test gets its own nanoTime prefix.
	 */
	private final String u = "T" + System.nanoTime();

	/**
	 * Each call replaces the file the property points to, so the next synchronisation sees only
	 * these lines. A line holds ticker, field and value, or ticker, field, date and value for
	 * downloads.
	 */
	private void bloomberg(String... lines) throws Exception {
		File f = File.createTempFile("bloomberg", ".csv");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList(lines));
		System.setProperty("bloomberg_data_file", f.getPath());
	}

	private Object sql(String db, String query) throws Exception {
		BBSyncDB sdb = BBSyncDB.getBBSyncDB();
		sdb.connectDB(db);
		Statement st = sdb.connection().createStatement();
		// Returns the first column of the first row, or null when there are no rows or the
		// statement is not a query.
		Object rtn = st.execute(query) ? (st.getResultSet().next() ? st.getResultSet().getObject(1) : null) : null;
		sdb.closeDB();
		return rtn;
	}

	/**
	 * Reads the synchronised value shown for a field's friendly name, or null when the field is
	 * absent.
	 */
	private String value(String ticker, boolean isContract, String field) throws Exception {
		for (Object o : (Vector) new ReferenceMgmt(TestSupport.request()).getTickerBBInfo(ticker, isContract).get("contract_fields"))
			if (field.equals(((Map) o).get("friendly_name"))) return (String) ((Map) o).get("value");
		return null;
	}

	@Test
	public void referenceSync() throws Exception {
		String a = u + "A Equity", b = u + "B Equity", c1 = u + "C1", c2 = u + "C2", s = u + "S";
		for (String x : new String[] { a, b }) sql("fe_reference", "INSERT INTO security_info(name) VALUES ('" + x + "')");
		// S carries a bbticker suffix, so its answers are looked up under "S US Equity" while its
		// name stays bare.
		sql("fe_reference", "INSERT INTO security_info(name, bbticker) VALUES ('" + s + "', 'US Equity')");
		for (String x : new String[] { c1, c2 }) sql("fe_reference", "INSERT INTO contract_info(name) VALUES ('" + x + "')");
		BBSyncMgmt mgmt = new BBSyncMgmt(TestSupport.request());
		for (String f : new String[] { "F1", "F2" }) {
			mgmt.addMapping(u + f, "BB" + f + u);
			sql("fe_reference", "INSERT INTO security_static_fieldmapping(friendly_name, bb_fieldname) VALUES ('" + u + f + "', 'BB" + f + u + "')");
		}
		bloomberg(a + ",BBF1" + u + ",a1", a + ",BBF2" + u + ",a2, with comma", b + ",BBF1" + u + ",b1",
				c1 + " Comdty,BBF1" + u + ",c1", c1 + " Comdty,BBF2" + u + ",12.5", c2 + " Comdty,BBF2" + u + ",c2", s + " US Equity,BBF1" + u + ",s1");

		// Baseline for the later checks that synchronisation leaves no more connections open than
		// before it started.
		int connections = TestSupport.openConnections();
		assertTrue(mgmt.bbSynchOneSecurity(a));
		assertTrue(TestSupport.openConnections() <= connections);
		// the ticker keeps what follows the security's name
		assertTrue(mgmt.bbSynchOneSecurity(s));
		assertEquals("s1", value(s, false, u + "F1"));
		assertEquals("US Equity", sql("fe_reference", "SELECT bbticker FROM security_info WHERE name='" + s + "'"));
		// A value containing a comma is kept whole, not cut at the comma.
		assertEquals("a2, with comma", value(a, false, u + "F2"));
		assertTrue(mgmt.bbSynchOneContract(c1));
		assertEquals("12.5", value(c1, true, u + "F2"));

		// pending only: the synchronized ones keep their values although Bloomberg's changed
		bloomberg(a + ",BBF1" + u + ",new", b + ",BBF1" + u + ",b1", c1 + " Comdty,BBF1" + u + ",new", c2 + " Comdty,BBF2" + u + ",c2", s + " US Equity,BBF1" + u + ",s2");
		// Pending-only synchronisation returns just the names never synchronised before, here b
		// and c2, and leaves a and c1 untouched.
		assertEquals(Arrays.asList(b), mgmt.bbSynchSecurites(true));
		assertEquals(Arrays.asList(c2), mgmt.bbSynchContracts(true));
		assertTrue(TestSupport.openConnections() <= connections);
		assertEquals("a1", value(a, false, u + "F1"));
		assertEquals("b1", value(b, false, u + "F1"));
		assertEquals("c1", value(c1, true, u + "F1"));
		assertEquals("c2", value(c2, true, u + "F2"));

		// Full synchronisation overwrites every value, so the changed answers now show.
		new DbWrapper().syncAllReferenceSecuritiesWithBB();
		new DbWrapper().syncAllContractSecuritiesWithBB();
		assertEquals("new", value(a, false, u + "F1"));
		assertEquals("new", value(c1, true, u + "F1"));
		assertEquals("s2", value(s, false, u + "F1"));
		// Resynchronising keeps the stored bbticker rather than replacing it with the full ticker.
		assertEquals("US Equity", sql("fe_reference", "SELECT bbticker FROM security_info WHERE name='" + s + "'"));

		try {
			// A name not in the reference database makes the single sync throw with this exact
			// message.
			mgmt.bbSynchOneSecurity(u + "X Equity");
			fail();
		} catch (Exception e) {
			assertEquals("No Securities to synchronize", e.getMessage());
		}
		assertTrue(TestSupport.openConnections() <= connections);
	}

	private BBSyncTrigger trigger(int hour, int minute, int day) {
		BBSyncTrigger t = new BBSyncTrigger();
		t.setHour(hour);
		t.setMinute(minute);
		t.setDay(day);
		return t;
	}

	@Test
	public void downloadSchedules() throws Exception {
		String c1 = u + "C1", c2 = u + "C2";
		// c1 belongs to the commodity u+"com", while c2 has no reference row, so c2's own name
		// becomes its table prefix.
		sql("fe_reference", "INSERT INTO contract_info(name, commodity_specify) VALUES ('" + c1 + "', '" + u + "com')");
		// The April row lies outside the saved range and must not be stored.
		bloomberg(c1 + " Comdty,PX" + u + ",2024-03-01,10.5", c1 + " Comdty,PX" + u + ",2024-03-04,11",
				c1 + " Comdty,PX" + u + ",2024-04-01,99", c2 + " Comdty,PX" + u + ",2024-03-02,7");
		BBSyncMgmt mgmt = new BBSyncMgmt(TestSupport.request());
		Vector fields = new Vector(Arrays.asList("px~PX" + u));
		// Dates are given as dd/MM/yyyy, and true targets fe_market; id 0 creates a new query and
		// returns its id.
		int daily = mgmt.saveSchedule2(0, u + "daily", true, "range", "01/03/2024", "31/03/2024", "", fields, c1 + "," + c2,
				trigger(7, 30, 0), null, null, "Comdty", "Europe/London");
		// A weekly query with trigger day 2, targeting fe_securities; its id is found by name
		// below.
		mgmt.saveSchedule(0, u + "weekly", false, "days", null, null, "5", fields, c1, null, trigger(8, 5, 2), null, "Comdty", "");
		String names = "";
		int weekly = 0;
		for (Object o : (Vector) mgmt.loadFirst().get("schedules")) {
			names += ((Map) o).get("name") + ";";
			if (((Map) o).get("name").equals(u + "weekly")) weekly = (Integer) ((Map) o).get("id");
		}
		assertTrue(names, names.contains(u + "daily;" + u + "weekly;"));
		Map q = mgmt.getDownloadQuery(daily);
		assertEquals("01/03/2024", q.get("date_from"));
		assertEquals("31/03/2024", q.get("date_to"));
		assertEquals(7, q.get("trigger_hour"));
		assertEquals(30, q.get("trigger_minute"));
		assertEquals("PX" + u, ((Map) q.get("fieldsmap")).get("px"));
		assertNull(q.get("last_executed"));

		assertTrue(mgmt.downloadOnDemand(daily));
		// Only the March rows count: 10.5 + 11 = 21.5, and the April value 99 is left out by
		// date_to.
		assertEquals(21.5, ((Number) sql("fe_market", "SELECT sum(val) FROM " + u + "com_px WHERE contract='" + c1 + "'")).doubleValue(), 0);
		// c2 has no commodity, so its rows go to the table u+"C2_px".
		assertEquals(7.0, ((Number) sql("fe_market", "SELECT sum(val) FROM " + c2 + "_px")).doubleValue(), 0);
		assertNotNull(mgmt.getDownloadQuery(daily).get("last_executed"));

		assertEquals(2, mgmt.getDownloadQuery(weekly).get("trigger_day"));
		// Saving a schedule registers a Quartz job keyed by the query id in group bbsync.
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(new JobKey("" + weekly, "bbsync")));
		mgmt.deleteQuery(daily);
		mgmt.deleteQuery(weekly);
		// A deleted query reads back as an empty map, and its job is gone too.
		assertTrue(mgmt.getDownloadQuery(weekly).isEmpty());
		assertFalse(StdSchedulerFactory.getDefaultScheduler().checkExists(new JobKey("" + weekly, "bbsync")));

		try {
			// A yyyy-MM-dd date is rejected with a ParseException, so nothing is saved.
			mgmt.saveSchedule2(0, u + "bad", true, "range", "2024-03-01", null, "", fields, c1, trigger(7, 30, 0), null, null, "", "");
			fail();
		} catch (java.text.ParseException e) {
			assertTrue(e.getMessage().contains("Unparseable date"));
		}
	}

	/**
	 * The timeout covers waiting up to a minute for the trigger plus the time the run takes.
	 */
	@Test(timeout = 90000)
	public void scheduleRunsByItself() throws Exception {
		String c = u + "C";
		bloomberg(c + ",PX" + u + ",2024-03-01,3");
		// The trigger is set for the next minute, so Quartz fires it within about sixty seconds.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		BBSyncMgmt mgmt = new BBSyncMgmt(TestSupport.request());
		mgmt.saveSchedule(0, u + "soon", false, "range", "01/03/2024", "01/03/2024", "", new Vector(Arrays.asList("px~PX" + u)), c,
				trigger(next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), 0), null, null, "", "");
		String id = "" + sql("fe_reference", "SELECT id FROM bbsync_schedule WHERE name='" + u + "soon'");
		while (sql("fe_reference", "SELECT last_executed FROM bbsync_schedule WHERE id=" + id) == null) Thread.sleep(1000);
		// false targets fe_securities, and with an empty sector the ticker equals c, so its rows
		// land in u+"C_px".
		assertEquals(3.0, ((Number) sql("fe_securities", "SELECT val FROM " + c + "_px")).doubleValue(), 0);
		mgmt.deleteQuery(Integer.parseInt(id));
	}
}
