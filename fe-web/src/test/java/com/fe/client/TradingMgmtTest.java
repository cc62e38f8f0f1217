/*
 * Runs TradingMgmt against a database created for each test and named through the db_trading_name
 * property. The @Before method checks that a request without the login session attribute is
 * refused and that listing fails on the fresh database, then inserts six trades into tblTrading.
 * The tests then run the generated SQL on the test connection and compare dates, counts or running
 * positions. The @After method clears the property and drops the database.
 */
package com.fe.client;

import static org.junit.Assert.*;

import com.fe.db.SuperDB;
import com.fe.test.TestSupport;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each test works in a database of its own, named through the db_trading_name setting. */
public class TradingMgmtTest {
	private String db = "fe_trading_t" + System.nanoTime();
	private SuperDB sdb = new SuperDB();
	private TradingMgmt m;

	@Before
	public void signIn() throws Exception {
		// Connecting with an empty name allows CREATE DATABASE; the connection has no default
		// database, which is why rows qualifies every table with db.
		sdb.connectDB("");
		sdb.connection().createStatement().execute("CREATE DATABASE " + db);
		System.setProperty("db_trading_name", db);
		HttpServletRequest req = TestSupport.request();
		try {
			new TradingMgmt(req);
			fail("not signed in");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("not authorized"));
		}
		// The session attribute is what lets the TradingMgmt constructor succeed.
		req.getSession().setAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE, "true");
		m = new TradingMgmt(req);
		try {
			m.listAllCommodities();
			fail("tblTrading is missing at first");
		} catch (Exception e) {
		}
		// CLZ5 for acc1/src1 holds 5 on 10 Jan, 2 on 20 Jan and -1 yesterday, plus 9 for acc2 on 1
		// Mar. NGZ5 holds 3 and CLF6 holds 4 yesterday. The relative dates keep the ndays filters
		// stable whatever day the test runs.
		sdb.connection().createStatement().execute("INSERT INTO " + db + ".tblTrading (cdate,qty,contract,price,account,source) VALUES "
				+ "('2020-01-10 10:00',5,'CLZ5',1,'acc1','src1'),('2020-01-20 09:00',3,'NGZ5',1,'acc2','src2'),"
				+ "('2020-01-20 15:00',2,'CLZ5',1,'acc1','src1'),(NOW() - INTERVAL 1 DAY,4,'CLF6',1,'acc2','src1'),"
				+ "(NOW() - INTERVAL 1 DAY,-1,'CLZ5',1,'acc1','src1'),('2020-03-01',9,'CLZ5',1,'acc2','src2')");
	}

	@After
	public void drop() throws Exception {
		System.clearProperty("db_trading_name");
		sdb.connection().createStatement().execute("DROP DATABASE IF EXISTS " + db);
		sdb.closeDB();
	}

	private Vector<String> rows(String query, String column) throws Exception {
		// tblTrading in the generated SQL is prefixed with db because this connection has no
		// default database.
		ResultSet rs = sdb.connection().createStatement().executeQuery(query.replace("tblTrading", db + ".tblTrading"));
		Vector<String> rtn = new Vector<String>();
		while (rs.next()) rtn.add(rs.getString(1) + (column == null ? "" : "=" + rs.getBigDecimal(column).intValue()));
		return rtn;
	}

	/**
	 * A filter map with both date-success flags true and cdate as the date field, extended by
	 * key-value pairs.
	 */
	private Map dates(String... kv) {
		Map d = new HashMap();
		d.put("cdatefield", "cdate");
		d.put("dobj1Success", "true");
		d.put("dobj2Success", "true");
		for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
		return d;
	}

	@Test
	public void commoditiesAndAccountsAreListed() throws Exception {
		Map first = m.loadFirst();
		// The commodities CL and NG come from CLZ5, CLF6 and NGZ5; the accounts are the distinct
		// names in order.
		assertEquals(Arrays.asList("CL", "NG"), first.get("commodities"));
		assertEquals(Arrays.asList("acc1", "acc2"), first.get("accounts"));
	}

	@Test
	public void downloadQueriesSelectTheTrades() throws Exception {
		// A January range with contract clz5 and commodity NG gives CLZ5's rows on the 10th and
		// 20th plus NGZ5's on the 20th, while 1 March is excluded.
		String q = m.generateSQLXLQueryByMap(dates("filtertype", "daterange", "dobj1Sqldate", "2020-01-01", "dobj2Sqldate", "2020-01-31"),
				"clz5", new Vector(), "NG", false);
		assertEquals(Arrays.asList("2020-01-10 10:00:00", "2020-01-20 09:00:00", "2020-01-20 15:00:00"), rows(q + " ORDER BY cdate", null));
		// Only the two trades of yesterday fall within the last 10 days.
		q = m.generateSQLXLQueryByMap(dates("filtertype", "number", "filtervalue", "ndays", "number", "10"), "", new Vector(), "", true);
		assertEquals(2, rows(q, null).size());
		// Newline-separated contracts with no filter give one trade each for NGZ5 and CLF6.
		q = m.generateSQLXLQuery(null, "NGZ5\nCLF6", new Vector(), null, true);
		assertEquals(2, rows(q, null).size());
	}

	@Test
	public void openPositionRunsPerContractForSourceAndAccount() throws Exception {
		// For src1 and acc1, only CLZ5 trades count, since the CLF6 trade belongs to acc2. The
		// running total is 5, then 5+2=7, then 7-1=6 yesterday.
		String q = m.generateOpenPositionQueryByMap(null, "clz5,clf6", new Vector(), "", true, "src1", "acc1");
		Vector<String> r = rows(q, "CLZ5");
		assertEquals(3, r.size());
		assertEquals(Arrays.asList("10 Jan 2020=5", "20 Jan 2020=7"), r.subList(0, 2));
		assertTrue(r.get(2).endsWith("=6"));
		// Both src1 trades within 10 days fall on yesterday, so the CLF6 column has one dated row.
		q = m.generateOpenPositionQueryByMap(dates("filtertype", "number", "filtervalue", "ndays", "number", "10"), "", new Vector(), "", true, "src1", "");
		assertEquals(1, rows(q, "CLF6").size());
	}

	@Test
	public void failedListingClosesItsConnections() throws Exception {
		sdb.connection().createStatement().execute("DROP TABLE " + db + ".tblTrading");
		try {
			m.listAllCommodities();
			fail("tblTrading is missing");
		} catch (Exception e) {
		}
		// The PROCESSLIST count must be zero for connections still attached to the test database;
		// sdb connected with an empty name, so it is not counted.
		assertEquals(Arrays.asList("0"), rows("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB='" + db + "'", null));
	}
}
