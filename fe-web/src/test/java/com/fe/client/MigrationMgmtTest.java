/*
 * Exercises the spreadsheet import paths of the model, securities, strategy allocation, strategy
 * indicator, tanker and weather classes, plus market field admin, saved charts, raw data edits and
 * the daily workbook download. Every test gets empty temporary source folders whose paths are set
 * as system properties that save later reads back through Config under the same keys. Each test
 * writes .xls workbooks with Apache POI, runs an import, then reads the tables back over JDBC as
 * '|'-joined rows. The sets table pairs each source name with its four operations, so one loop
 * body checks all six sources.
 */
package com.fe.client;

import static org.junit.Assert.*;

import com.fe.Config;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalMarketData;
import com.fe.test.TestSupport;
import com.fe.util.InputStringTokenParser;
import com.fe.xls.XLStaticWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Imports and contract lists, field tables, saved charts, daily workbook. */
public class MigrationMgmtTest {
	/**
	 * These shapes let method references to differently named methods on different classes sit in
	 * one Object[][] table and be cast back when called; a Hist is run with false to keep the
	 * duplicate check on.
	 */
	interface Hist { boolean run(boolean ignoreDupCheck) throws Exception; }
	interface Cur { boolean run() throws Exception; }
	/**
	 * As the contract test uses it, all=false lists only the contracts of fieldtable, all=true
	 * widens to the commodities in comms and commString, and dateQuery is a SQL condition on
	 * cdate.
	 */
	interface Gen { String run(String fieldtable, boolean all, String dateQuery, Vector comms, String commString) throws Exception; }
	interface Tables { Object run(String mtable) throws Exception; }

	/**
	 * JUnit creates a fresh folder per test method and deletes it afterwards, so source folders
	 * never carry files between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new instance per test, so each test gets its own base-36 nanosecond suffix
	 * and thus its own commodity, sheet and table names in the shared databases.
	 */
	String uid = Long.toString(System.nanoTime(), 36), a = "HA" + uid, b = "HB" + uid, price = "Price " + uid, signal = "Signal" + uid;
	/**
	 * The tests expect a sheet named "Price <uid>" for commodity a to become the table a +
	 * "_Price_" + uid; the signal sheet likewise maps to a + "_Signal" + uid.
	 */
	String priceA = a + "_Price_" + uid;
	StrategyMgmt st = new StrategyMgmt();
	ModelMgmt mo = new ModelMgmt();
	SecuritiesMgmt se = new SecuritiesMgmt();
	TankerMgmt ta = new TankerMgmt();
	WeatherMgmt we = new WeatherMgmt();
	/**
	 * Column 0 is the source name, which is used in the folder property keys and in the
	 * db_<name>_name lookup; columns 1 to 4 are cast back to Hist, Cur, Gen and Tables by index.
	 */
	Object[][] sets = {
		{ "model", (Hist) mo::importModelHistoryData, (Cur) mo::importModelCurrentData, (Gen) mo::genModelContracts, (Tables) mo::getModelFieldTables },
		{ "securities", (Hist) se::importSecuritiesHistoryData, (Cur) se::importSecuritiesCurrentData, (Gen) se::generateSecuritiesContracts, (Tables) se::getFields4Admin },
		{ "strgy_allocation", (Hist) st::importAllocationHistoryData, (Cur) st::importAllocationCurrentData, (Gen) st::genAllocationContracts, (Tables) st::getAllocationFieldTables },
		{ "strgy_indicator", (Hist) st::importIndicatorHistoryData, (Cur) st::importIndicatorCurrentData, (Gen) st::genIndicatorContracts, (Tables) st::getIndicatorFieldTables },
		{ "tanker", (Hist) ta::importTankerHistoryData, (Cur) ta::importTankerCurrentData, (Gen) ta::genTankerContracts, (Tables) ta::getTankerFieldTables },
		{ "weather", (Hist) we::importWeatherHistoryData, (Cur) we::importWeatherCurrentData, (Gen) we::genWeatherContracts, (Tables) we::getWeatherFieldTables } };

	/**
	 * Runs before every test, so emptyFolderFails sees empty folders. Market is included although
	 * it has no row in sets, because marketFieldAdminAndSavedCharts imports from its historical
	 * folder.
	 */
	@Before
	public void folders() throws Exception {
		for (String ds : new String[] { "market", "model", "securities", "strgy_allocation", "strgy_indicator", "tanker", "weather" })
			for (String kind : new String[] { "historical", "current" })
				System.setProperty("xls_" + ds + "_" + kind + "_folder", tmp.newFolder(ds, kind).getPath() + "/");
	}

	/** Commodity c: field price (c1 on the 2nd, c2 on the 3rd of January) and field signal (text for c1). */
	void history(String ds, String c) throws Exception {
		// HSSF writes the binary .xls format, which matches the extension that save gives the
		// file.
		HSSFWorkbook wb = new HSSFWorkbook();
		// Contract headers are the lowercased commodity plus 1 or 2; for a = "HA" + uid that gives
		// "ha<uid>1" and "ha<uid>2", the form the assertions expect.
		String k = c.toLowerCase();
		// The first date is a real date cell and the second is a text cell, so the import is
		// expected to read both; a null leaves the cell absent, so each contract ends up with
		// exactly one price row.
		rows(wb.createSheet(price), new Object[][] { { "Date", k + "1", k + "2" }, { day("2024-01-02"), 1.5, null }, { "2024-01-03", null, 2.5 } });
		// Text values are expected to land in the sval column, not in val.
		rows(wb.createSheet(signal), new Object[][] { { "Date", k + "1" }, { day("2024-01-02"), "buy" }, { "2024-01-03", "sell" } });
		// The file is named after the commodity; the history test expects asset_master's commodity
		// column to equal this name.
		save(wb, "xls_" + ds + "_historical_folder", c);
	}

	/**
	 * Parses at local midnight, so the cell holds a date with no time part.
	 */
	static Date day(String d) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(d);
	}

	/**
	 * Only Double, Date and String are written, and null cells are skipped. Any other type reaches
	 * the String cast and throws ClassCastException, so numbers must be given as doubles such as
	 * 1.5 or 8.0.
	 */
	static void rows(HSSFSheet sheet, Object[][] cells) {
		for (int r = 0; r < cells.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				Object v = cells[r][c];
				if (v instanceof Double) row.createCell(c).setCellValue((Double) v);
				else if (v instanceof Date) row.createCell(c).setCellValue((Date) v);
				else if (v != null) row.createCell(c).setCellValue((String) v);
			}
		}
	}

	static void save(HSSFWorkbook wb, String folderKey, String name) throws Exception {
		// The target folder comes from the property that folders set for this key, so save only
		// works after the @Before method has run.
		FileOutputStream out = new FileOutputStream(new File(Config.getString(folderKey), name + ".xls"));
		wb.write(out);
		out.close();
	}

	static List<String> query(String db, String sql) throws Exception {
		List<String> rtn = new ArrayList<String>();
		// The db_url setting carries a {db} placeholder that is replaced per call, so one helper
		// can reach each source's database.
		try (Connection con = DriverManager.getConnection(Config.getString("db_url").replace("{db}", db), Config.getString("db_user"), Config.getString("db_password"))) {
			ResultSet rs = con.createStatement().executeQuery(sql);
			while (rs.next()) {
				String line = "";
				// SQL NULL comes back from getString as null, and string concatenation turns it
				// into "null"; a row of contract, date and val therefore reads
				// "ha<uid>1|2024-01-02|1.50000000".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) line += (i > 1 ? "|" : "") + rs.getString(i);
				rtn.add(line);
			}
		}
		return rtn;
	}

	static String db(Object[] set) {
		// For example, db_tanker_name is looked up for the tanker row.
		return Config.getString("db_" + set[0] + "_name");
	}

	static List<String> sorted(String contracts) {
		// The generated contract string is tokenized in lower case and sorted, so the assertions
		// do not depend on the generator's order or case.
		List<String> rtn = new InputStringTokenParser(contracts).parseFreeTextTokensLowerCase();
		Collections.sort(rtn);
		return rtn;
	}

	@Test
	public void historyImportWithAndWithoutDuplicateCheck() throws Exception {
		for (Object[] set : sets) {
			history((String) set[0], a);
			history((String) set[0], b);
			// First import, run with the duplicate check active; every source imports both
			// workbooks.
			assertTrue(((Hist) set[1]).run(false));
			String count = "select count(*) from " + priceA;
			// Each source stores values with eight decimals. The absent cells produce no rows, so
			// contract 1 has a row only on the 2nd and contract 2 only on the 3rd.
			assertEquals(set[0] + " price", Arrays.asList("ha" + uid + "1|2024-01-02|1.50000000", "ha" + uid + "2|2024-01-03|2.50000000"),
					query(db(set), "select contract,date(cdate),val from " + priceA + " order by cdate"));
			assertEquals(Arrays.asList("hb" + uid + "1|2024-01-02|buy", "hb" + uid + "1|2024-01-03|sell"),
					query(db(set), "select contract,date(cdate),sval from " + b + "_Signal" + uid + " order by cdate"));
			// asset_master links the commodity and the original sheet name to the generated table
			// name.
			assertEquals(Arrays.asList(a + "|" + priceA), query(db(set), "select commodity,commodity_field from asset_master where commodity_fieldoriginal='" + price + "' and commodity='" + a + "'"));
			((Hist) set[1]).run(false);
			// A second import of the same files with the duplicate check on adds nothing, so the
			// count stays at 2.
			assertEquals(Arrays.asList("2"), query(db(set), count));
			((Hist) set[1]).run(true);
			// With ignoreDupCheck true, the same two rows are inserted again, taking the count
			// from 2 to 4.
			assertEquals(Arrays.asList("4"), query(db(set), count));
		}
		// we ran last in the loop; its message reports its own last run of the two workbooks.
		assertEquals("Done: 2 file(s) imported", we.getMessageClientServe());
		Map files = se.getSecuritiesFiles();
		// The imported files are still listed under history afterwards, and the untouched current
		// folder lists none.
		assertEquals(Arrays.asList(a + ".xls", b + ".xls"), files.get("history"));
		assertEquals(Arrays.asList(), files.get("current"));
	}

	@Test
	public void currentImportUpdatesTheDay() throws Exception {
		for (Object[] set : sets) {
			// Two imports for the same day, with price 7 and then 9, check that the day is
			// replaced rather than appended.
			for (double v : new double[] { 7, 9 }) {
				HSSFWorkbook wb = new HSSFWorkbook();
				// Row 0 holds the date in column A and the commodities from column D, row 1 the
				// contracts under them, and a "Fields" row precedes the field rows. Each field row
				// has its name in column A and its values aligned with the commodity columns.
				rows(wb.createSheet("worksheet1"), new Object[][] { { "2024-01-03", null, "Commodity", a, b }, { null, null, "Security", "ha1", "hb1" },
						{ "Fields" }, { price, null, null, v, 8.0 }, { signal, null, null, "hold", null } });
				save(wb, "xls_" + set[0] + "_current_folder", "daily");
				assertTrue(((Cur) set[2]).run());
			}
			// Only the second value 9 remains, as a single row; sval is null in the price table.
			assertEquals(set[0] + "", Arrays.asList("ha1|2024-01-03|9.00000000|null"), query(db(set), "select contract,date(cdate),val,sval from " + priceA));
			// b's price of 8.0 is stored, while its null signal cell is skipped.
			assertEquals(Arrays.asList("hb1|2024-01-03|8.00000000"), query(db(set), "select contract,date(cdate),val from " + b + "_Price_" + uid));
			assertEquals(Arrays.asList("ha1|hold"), query(db(set), "select contract,sval from " + a + "_Signal" + uid));
		}
	}

	@Test
	public void emptyFolderFails() throws Exception {
		for (Object[] set : sets) {
			for (Object job : new Object[] { set[1], set[2] }) {
				try {
					// Each job must throw on the empty folder. fail throws AssertionError, which
					// is not an Exception, so it escapes the catch and fails the test.
					if (job instanceof Hist) ((Hist) job).run(false); else ((Cur) job).run();
					fail(set[0] + " imported nothing");
				} catch (Exception e) {
					assertTrue(e.getMessage(), e.getMessage().endsWith("No source files found!"));
				}
			}
		}
	}

	@Test
	public void contractListsAndFieldTables() throws Exception {
		for (Object[] set : sets) {
			history((String) set[0], a);
			history((String) set[0], b);
			((Hist) set[1]).run(false);
			Gen gen = (Gen) set[3];
			String k = uid.toLowerCase();
			// With all=false, only the two contracts of a's price table are listed.
			assertEquals(set[0] + "", Arrays.asList("ha" + k + "1", "ha" + k + "2"), sorted(gen.run(priceA, false, null, null, null)));
			// With all=true, the commodity in comms together with b in commString yields the
			// contracts of both commodities.
			assertEquals(Arrays.asList("ha" + k + "1", "ha" + k + "2", "hb" + k + "1", "hb" + k + "2"), sorted(gen.run(priceA, true, null, new Vector(Arrays.asList(a)), b)));
			// Only the "2" contracts have rows on or after the 3rd, so the date condition keeps
			// just those.
			assertEquals(Arrays.asList("ha" + k + "2", "hb" + k + "2"), sorted(gen.run(priceA, true, "cdate>='2024-01-03'", new Vector(Arrays.asList(a, b)), null)));
			String tables = ((Tables) set[4]).run(a).toString();
			// The field tables listed for a include its price and signal tables and nothing of b.
			assertTrue(tables, tables.contains(priceA) && tables.contains(a + "_Signal" + uid) && !tables.contains(b));
		}
		assertTrue(se.getUniqueSecuriteisFields().toString().contains("fieldname=" + price));
		// The connection count from TestSupport is taken before and after, to check that
		// removeFieldTable leaves no connection open.
		int connections = TestSupport.openConnections();
		// Removing a's price field leaves only its signal field in the returned list.
		assertEquals(1, se.removeFieldTable(priceA, a).size());
		assertTrue(TestSupport.openConnections() <= connections);
	}

	@Test
	public void marketFieldAdminAndSavedCharts() throws Exception {
		MigrationMgmt m = new MigrationMgmt();
		// The market database name comes from HistoricalMarketData rather than from sets, because
		// market has no row there.
		String db = new HistoricalMarketData(m).getDB();
		history("market", a);
		new HistoricalMarketData(m).startProcess(true);
		// The two fields are the price and signal sheets of a's workbook.
		assertEquals(2, m.getFields4Admin(a).size());
		List left = m.removeFieldTable(priceA, a);
		assertEquals(1, left.size());
		// Removal must drop the field's table and also its asset_master row.
		assertEquals(Arrays.asList("0"), query(db, "select count(*) from information_schema.tables where table_schema='" + db + "' and table_name='" + priceA + "'"));
		assertEquals(Arrays.asList("0"), query(db, "select count(*) from asset_master where commodity_field='" + priceA + "'"));

		UtilDB ud = new SuperDB().getUtilDB(db);
		ud.connectDB(db);
		// The chart is inserted directly through UtilDB, so ChartMgmt is tested only on listing
		// and deleting it.
		ud.savedChart(ud.connection(), Collections.singletonMap("chartname", "chart " + uid));
		ud.closeDB();
		ChartMgmt charts = new ChartMgmt();
		Integer id = null;
		// The chart id is generated, so it is found by the unique chart name.
		for (Object e : charts.getSavedCharts().entrySet())
			if (("chart " + uid).equals(((Map.Entry) e).getValue())) id = (Integer) ((Map.Entry) e).getKey();
		assertNotNull(id);
		// deleteSavedCharts returns the charts that remain, which must no longer include this id.
		assertFalse(charts.deleteSavedCharts(id).containsKey(id));
	}

	@Test
	public void rawDataUpdatesAndPivotQuery() throws Exception {
		// A throwaway database makes listCommodities start from zero and is dropped in the finally
		// block.
		String db = "fe_util_t" + System.nanoTime();
		UtilDB ud = new SuperDB().getUtilDB(db);
		// Connecting with an empty name allows CREATE DATABASE before the new database exists.
		ud.connectDB("");
		ud.connection().createStatement().execute("CREATE DATABASE " + db);
		ud.closeDB();
		ud.connectDB(db);
		try {
			assertEquals(0, ud.listCommodities(ud.connection()).size());
			ud.connection().createStatement().execute("CREATE TABLE HA_Price (cdate datetime, contract varchar(50), sval varchar(50), val numeric(20,8))");
			// A contract containing a space and a hyphen checks that updateRawData matches such
			// names exactly.
			ud.connection().createStatement().execute("INSERT INTO HA_Price VALUES (CURDATE(),'1 ha-1',NULL,1.5),(CURDATE(),'ha2','buy',NULL)");
			// cdate1 is given as today in dd/MM/yyyy, matching the CURDATE() rows inserted above.
			String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			Map<String, String> olddata = new HashMap<String, String>(), newdata = new HashMap<String, String>();
			olddata.put("cdate1", today);
			olddata.put("contract", "1 ha-1");
			olddata.put("val", "1.5");
			newdata.put("val", "0");
			// olddata identifies the row by date, contract and old value; newdata sets its val to
			// 0.
			ud.updateRawData(ud.connection(), "HA_Price", olddata, newdata);
			// The second call reuses olddata with only contract and sval changed. The test expects
			// ha2's sval to become sell while its val stays NULL despite newdata's 5.
			olddata.put("contract", "ha2");
			olddata.put("sval", "buy");
			newdata.put("val", "5");
			newdata.put("sval", "sell");
			ud.updateRawData(ud.connection(), "HA_Price", olddata, newdata);
			assertEquals(Arrays.asList("1 ha-1|null|0.00000000", "ha2|sell|null"), query(db, "select contract,sval,val from HA_Price order by contract"));
			// The pivot query for contract "1 ha-1" must return today at midnight with the updated
			// value 0.
			String pivot = new SuperDB().getContractDB("HA_Price", db).generateSQLXLQueryPlainQuery("HA_Price", 1, Arrays.asList("1 ha-1"));
			assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00|0.00000000"), query(db, pivot));
		} finally {
			// The drop runs even when an assertion fails, so no test database is left behind.
			ud.connection().createStatement().execute("DROP DATABASE " + db);
			ud.closeDB();
		}
	}

	@Test
	public void dailyWorkbookDownloads() throws Exception {
		history("strgy_allocation", a);
		history("strgy_allocation", b);
		st.importAllocationHistoryData(false);
		Map<String, String> params = new HashMap<String, String>();
		HttpServletRequest req = TestSupport.request(params);
		// The anonymous subclass overrides getRequest, so dailyAllocationData sees the same
		// request whose params map the download later reads.
		StrategyMgmt sm = new StrategyMgmt() {
			protected HttpServletRequest getRequest() { return req; }
		};
		String k = uid.toLowerCase(), fields = price + "|" + signal;
		// dailyAllocationData returns an id; stored under xlid, it lets downloadLive find the
		// workbook for the 2nd of January.
		params.put("xlid", sm.dailyAllocationData("2024-01-02", "ha" + k + "1", "02 Jan 2024", fields));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An in-memory stream captures the downloaded workbook bytes.
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int c) { bytes.write(c); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		// The proxy answers getOutputStream with the capture stream and returns null for every
		// other method; that is harmless for void methods, but a method returning a primitive
		// would throw NullPointerException on unboxing.
		XLStaticWriter.downloadLive(req, (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, meth, args) -> meth.getName().equals("getOutputStream") ? out : null));
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
		List<String> cells = new ArrayList<String>();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			// getLastCellNum is one past the last index, and String.valueOf of a missing cell
			// gives "null"; "/" marks each row end.
			for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) cells.add(String.valueOf(sheet.getRow(r).getCell(c)));
			cells.add("/");
		}
		// The layout mirrors the current-import sheet: the date label, the commodity row, the
		// security row, "Fields", then each field with a's values for the 2nd.
		assertEquals(Arrays.asList("02 Jan 2024", "null", "Commodity", a, "/", "null", "null", "Security", "ha" + k + "1", "/", "Fields", "/",
				price, "null", "null", "1.5", "/", signal, "null", "null", "buy", "/"), cells);
		int connections = TestSupport.openConnections();
		try {
			// No rows exist for 1990, so the call must throw "No data found!" without leaking a
			// connection.
			sm.dailyAllocationData("1990-01-01", "ha" + k + "1", "01 Jan 1990", fields);
			fail();
		} catch (Exception e) {
			assertEquals("No data found!", e.getMessage());
		}
		assertTrue(TestSupport.openConnections() <= connections);
	}
}
