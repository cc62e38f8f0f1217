/*
 * Drives the Bloomberg history synchronization of SecuritiesMgmt and MigrationMgmt against
 * temporary files. Before each test a data file with ten daily PX_LAST values for two tickers and
 * two mapping XMLs are written, and their paths go into system properties, which the after-hook
 * clears. Each test starts a sync, polls the status message until it reads Done, then counts rows
 * in the tables named after commodity and mapping field and checks the last-sync date. All names
 * carry a nanoTime-based id so that rows left by earlier runs never match.
 */
package com.fe.connectbl;

import static org.junit.Assert.*;

import com.fe.client.MigrationMgmt;
import com.fe.client.SecuritiesMgmt;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SecuritiesMgmt's and MigrationMgmt's Bloomberg history sync (SyncManager) on temp mapping and data files. */
public class SyncManagerTest {
	/**
	 * JUnit builds a new instance per test, so every test gets fresh tickers and table names, and
	 * the counts below equal exactly the days that test stored.
	 */
	private String id = "Sy" + System.nanoTime();
	private File dir;

	@Before
	public void files() throws Exception {
		dir = Files.createTempDirectory("sync").toFile();
		StringBuilder data = new StringBuilder();
		// Writes 20 lines, ten days for each of A and B: d=0 gives today's date with value 0.5 and
		// d=9 gives nine days back with 9.5.
		for (int d = 0; d < 10; d++)
			for (String t : new String[] { "A", "B" })
				data.append(id + t + " Equity,PX_LAST," + LocalDate.now().minusDays(d) + "," + (d + 0.5) + "\n");
		Files.write(new File(dir, "data.csv").toPath(), data.toString().getBytes());
		System.setProperty("bloomberg_data_file", dir + "/data.csv");
		// main.xml maps both A and B while second.xml maps only B. The field text "Close main.xml"
		// turns up in the expected table names as "Close_main_xml".
		mapping("main.xml", "A", "B");
		mapping("second.xml", "B");
		// Both mapping settings point at main.xml, so the default sync of either manager reads A
		// and B.
		System.setProperty("xls_sec_bloomberg_mapping", dir + "/main.xml");
		System.setProperty("xls_bloomberg_mapping", dir + "/main.xml");
	}

	@After
	public void clear() {
		// Clearing these keeps later tests in the same JVM from reading this test's temp paths.
		for (String k : new String[] { "bloomberg_data_file", "xls_sec_bloomberg_mapping", "xls_bloomberg_mapping" })
			System.clearProperty(k);
	}

	private void mapping(String name, String... tickers) throws Exception {
		String xml = "<mapping>";
		for (String t : tickers)
			xml += "<map ticker=\"" + id + t + " Equity\" bbfield=\"PX_LAST\" commodity=\"" + id + t + "\" field=\"Close " + name + "\"/>";
		Files.write(new File(dir, name).toPath(), (xml + "</mapping>").getBytes());
	}

	/**
	 * The sync runs while this loop polls up to 200 times at 100 ms, about 20 seconds. It fails at
	 * once on a "Synchronization failed" message and fails after the loop unless the message reads
	 * Done.
	 */
	private static void await(MigrationMgmt m) throws Exception {
		for (int i = 0; i < 200 && !m.getMessageClientServe().startsWith("Done"); i++) {
			assertFalse(m.getMessageClientServe(), m.getMessageClientServe().startsWith("Synchronization failed"));
			Thread.sleep(100);
		}
		assertTrue(m.getMessageClientServe(), m.getMessageClientServe().startsWith("Done"));
	}

	/**
	 * The finally block closes the ContractDB even when counting throws.
	 */
	private static int count(String db, String table) throws Exception {
		ContractDB cdb = new SuperDB().getContractDB(table, db);
		cdb.connectDB(db);
		try {
			return cdb.countRecords(cdb.connection());
		} finally {
			cdb.closeDB();
		}
	}

	/**
	 * With synced true it also asserts that lastSyncDays measured against now is not negative.
	 */
	private static Date lastSync(String db, boolean synced) throws Exception {
		UtilDB ud = new SuperDB().getUtilDB(db);
		ud.connectDB(db);
		try {
			if (synced) assertTrue(ud.lastSyncDays(ud.connection(), new Date()) >= 0);
			return ud.lastSyncDate(ud.connection());
		} finally {
			ud.closeDB();
		}
	}

	@Test
	public void securitiesSynchronizeStoresLastDaysAndSyncDate() throws Exception {
		SecuritiesMgmt m = new SecuritiesMgmt();
		// Truncated to whole seconds, e.g. 12345678 ms becomes 12345000, so the later comparison
		// still holds if the stored sync date keeps only seconds.
		long start = System.currentTimeMillis() / 1000 * 1000;
		assertTrue(m.synchronize(5));
		await(m);
		// Ten values are 5 days times 2 tickers: synchronize(5) is expected to store only the five
		// latest dates of each ticker.
		assertEquals("Done: 10 value(s) synchronized", m.getMessageClientServe());
		assertEquals(5, count("fe_securities", id + "A_Close_main_xml"));
		assertEquals(5, count("fe_securities", id + "B_Close_main_xml"));
		assertTrue(lastSync("fe_securities", true).getTime() >= start);
	}

	@Test
	public void synchronizeXMLStoresChosenFileAndKeepsSyncDate() throws Exception {
		SecuritiesMgmt m = new SecuritiesMgmt();
		Date before = lastSync("fe_securities", false);
		assertTrue(m.synchronizeXML(3, "second.xml"));
		await(m);
		assertEquals(3, count("fe_securities", id + "B_Close_second_xml"));
		assertEquals(before, lastSync("fe_securities", false));
		MigrationMgmt mm = new MigrationMgmt();
		// MigrationMgmt then writes two days of A from main.xml into fe_market rather than
		// fe_securities.
		assertTrue(mm.synchronize(2));
		await(mm);
		assertEquals(2, count("fe_market", id + "A_Close_main_xml"));
	}

	@Test
	public void badFileNamesAreRejected() throws Exception {
		for (MigrationMgmt m : new MigrationMgmt[] { new SecuritiesMgmt(), new MigrationMgmt() }) {
			// Each pair is a file name and the exception message expected: a name with a path part
			// and a name of no existing file, checked for both managers.
			for (String[] c : new String[][] { { "../second.xml", "Invalid XML file name" }, { "none.xml", "XML file does not exist" } }) {
				try {
					m.synchronizeXML(5, c[0]);
					fail(c[0]);
				} catch (Exception e) {
					assertEquals(c[1], e.getMessage());
				}
			}
		}
	}
}
