/*
 * Runs the Rhino script src/main/rhino/example.js in a Global scope against fe_market, then checks
 * the two tables it writes and that it leaves no extra database connections open. A second test
 * expects DbWrapper to fail with an SQLException for a table that was never created.
 */
package com.fe.rhino;

import static org.junit.Assert.*;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.tools.shell.Global;

import com.fe.db.SuperDB;
import com.fe.test.TestSupport;

public class DbWrapperTest {

	/**
	 * Renders each row as "first column=second column" for a compact list comparison.
	 */
	private List<String> rows(Connection con, String query) throws Exception {
		List<String> rtn = new ArrayList<String>();
		ResultSet rs = con.createStatement().executeQuery(query);
		while (rs.next()) rtn.add(rs.getString(1) + "=" + rs.getString(2));
		return rtn;
	}

	@Test
	public void exampleScriptWritesAndUpdatesRecords() throws Exception {
		SuperDB sdb = new SuperDB();
		sdb.connectDB("fe_market");
		// Dropping both tables first lets the script create them anew, so the expected contents
		// never include earlier runs.
		sdb.connection().createStatement().execute("DROP TABLE IF EXISTS Script_Crude_Close, Script_Crude_Rating");
		// The baseline includes sdb's open connection, which is still open at the later count.
		int connections = TestSupport.openConnections();
		Context cx = Context.enter();
		try {
			Global global = new Global(cx);
			// The path is relative to the working directory, so the test must run from the fe-web
			// module. The finally block balances Context.enter even when the script throws.
			cx.evaluateReader(global, new FileReader("src/main/rhino/example.js"), "example.js", 1, null);
		} finally {
			Context.exit();
		}
		assertTrue(TestSupport.openConnections() <= connections);
		// The numeric values come back with eight decimals.
		assertEquals("[CLF5=70.75000000, CLG5=72.25000000]",
				rows(sdb.connection(), "SELECT contract, val FROM Script_Crude_Close ORDER BY contract").toString());
		assertEquals("[CLF5=buy, CLG5=sell]",
				rows(sdb.connection(), "SELECT contract, sval FROM Script_Crude_Rating ORDER BY contract").toString());
		sdb.closeDB();
	}

	@Test
	public void recordForATableNeverCreatedFails() throws Exception {
		DbWrapper w = new DbWrapper();
		w.setDb("fe_market");
		// A commodity and a nanoTime field name that no table has, so createNumericRecord must
		// throw an SQLException whose message contains "doesn't exist".
		w.setCommodity("Never Made");
		w.setFieldname("f" + System.nanoTime());
		try {
			w.createNumericRecord("X1", 1, new java.util.Date());
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("doesn't exist"));
		}
	}
}
