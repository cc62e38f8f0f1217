/*
 * Runs the SQL Server classes against in-memory H2 in MSSQLServer mode. Before the class,
 * db_dialect and db_url switch to sqlserver and an H2 URL whose INIT runs schema-sqlserver.sql
 * from the classpath; after it, the whole property set is put back from a saved clone. Tests cover
 * the strategy catalogue, reference mappings through ReferenceMgmt, themes, owner tags, the
 * open-position query, the queue-history filter and raw-data edits. Tests that build their own
 * tables connect to a nanoTime-named database, so those tables start out absent.
 */
package com.fe.db;

import static org.junit.Assert.*;

import com.fe.client.AdminMgmt;
import com.fe.client.ReferenceMgmt;
import com.fe.client.TradingMgmt;
import com.fe.db.sqlserver.ConstructQueryDBSQL;
import com.fe.db.sqlserver.IExecDBSQL;
import com.fe.db.sqlserver.InfrastructureDBSQL;
import com.fe.db.sqlserver.RFunctionDBSQL;
import com.fe.db.sqlserver.ReferenceDBSQL;
import com.fe.db.sqlserver.UtilDBSQL;
import com.fe.test.TestSupport;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL Server classes and their queries on H2 in MSSQLServer mode; the settings are restored afterwards. */
public class SQLServerOnH2Test {
	private static Properties saved;

	@BeforeClass
	public static void sqlserver() {
		// A clone is saved because tests also set properties such as db_trading_name, and
		// setProperties(saved) undoes all of them at once.
		saved = (Properties) System.getProperties().clone();
		System.setProperty("db_dialect", "sqlserver");
		// DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes,
		// so later connections in this JVM see earlier inserts. H2 runs INIT at every connection
		// open.
		System.setProperty("db_url", "jdbc:h2:mem:{db};MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:schema-sqlserver.sql'");
	}

	@AfterClass
	public static void restore() {
		System.setProperties(saved);
	}

	@Test
	public void strategyCatalogue() throws Exception {
		IExecDB db = new IExecDBSQL();
		db.connectDB("fe_iexec");
		String ug = "ug" + System.nanoTime();
		int folder = db.createFolder("folder_" + ug, ug);
		// createFolder is expected to return the generated id, which is positive.
		assertTrue(folder > 0);
		db.createStrategy(folder, "s1_" + ug, "s1.R");
		db.createStrategy(folder, "s2_" + ug, "s2.R");
		assertEquals(folder, db.getFolderID("folder_" + ug));
		assertEquals(1, db.listOfFolders(ug).size());
		int n = 0;
		// listStrategies returns strategies of every run, so only names ending with this run's ug
		// are counted, and each must carry its folder_name.
		for (Object o : db.listStrategies())
			if (((String) ((Map) o).get("strategy_name")).endsWith(ug)) {
				assertEquals("folder_" + ug, ((Map) o).get("folder_name"));
				n++;
			}
		assertEquals(2, n);
		// b is inserted before a, yet getCommodityTree is expected to list a first.
		db.connection().createStatement().execute("INSERT INTO commodityRef VALUES ('b_" + ug + "',2),('a_" + ug + "',1)");
		Vector tree = db.getCommodityTree("fe_iexec");
		assertTrue(tree.indexOf("a_" + ug) >= 0 && tree.indexOf("a_" + ug) < tree.indexOf("b_" + ug));
		db.closeDB();
	}

	@Test
	public void referenceMappingsThroughReferenceMgmt() throws Exception {
		assertTrue(ReferenceDB.getReferenceDB() instanceof ReferenceDBSQL);
		ReferenceMgmt mgmt = new ReferenceMgmt(TestSupport.request());
		String name = "h2map_" + System.nanoTime();
		// addMapping, listAllMapping and deleteMapping each return the mapping rows. idOf gives -1
		// when the name is missing, which proves the delete.
		int id = idOf(mgmt.addMapping(name, "PX_LAST"), name);
		assertEquals(id, idOf(mgmt.listAllMapping(), name));
		assertEquals(-1, idOf(mgmt.deleteMapping(id), name));
		int sid = idOf(mgmt.addSecMapping(name, "NAME"), name);
		assertEquals(sid, idOf(mgmt.listAllSecMapping(), name));
		assertEquals(-1, idOf(mgmt.deleteSecMapping(sid), name));
	}

	@Test
	public void themesByUsernameAccessAreStrings() throws Exception {
		InfrastructureDB db = new InfrastructureDBSQL();
		db.connectDB("fe_infrastructure");
		String th = "th" + System.nanoTime();
		// Square brackets quote the column name in MSSQLServer mode.
		db.connection().createStatement().execute("ALTER TABLE tblTeamOrganization ADD COLUMN IF NOT EXISTS [junit] VARCHAR(10)");
		db.connection().createStatement().execute("INSERT INTO tblTeamOrganization(theme, [junit]) VALUES ('" + th + "', 'X')");
		assertTrue(db.getThemeByUsernameAccess("junit").contains("thm-" + th));
		db.closeDB();
	}

	@Test
	public void removingAnotherTagKeepsTheOwner() throws Exception {
		RFunctionDB db = new RFunctionDBSQL();
		db.connectDB("fe_rfunction");
		String g = "o" + System.nanoTime();
		int fn = db.createFunction(0, "fn_" + g, "fn.R", 0), owner = db.addIfTagNotExist("usr-" + g), other = db.addIfTagNotExist("thm-x" + g);
		db.addTagIds4Function(fn, db.addIfTagNotExist("thm-" + g));
		db.addTag4Package(owner, new int[] { fn }, true);
		db.addTagIds4Function(fn, other);
		db.removeTag4Package(other, new int[] { fn });
		// The function is looked up by name here, and owner_tag_id is compared as a number.
		assertEquals(owner, ((Number) db.getRFunction("fn_" + g).get("owner_tag_id")).intValue());
		db.closeDB();
	}

	/**
	 * Returns the id of the first row whose friendly_name equals name, or -1 when none does.
	 */
	private static int idOf(Vector rows, String name) {
		for (Object o : rows)
			if (name.equals(((Map) o).get("friendly_name"))) return ((Number) ((Map) o).get("id")).intValue();
		return -1;
	}

	/**
	 * Reads the first column of the first row; the query must return at least one row.
	 */
	private static String first(Statement st, String query) throws Exception {
		ResultSet rs = st.executeQuery(query);
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void openPositionContractsKeepSourceAndAccount() throws Exception {
		String db = "h2trading" + System.nanoTime();
		// Points db_trading_name at the fresh database that gets the tblTrading below; restore()
		// undoes this.
		System.setProperty("db_trading_name", db);
		SuperDB sdb = new SuperDB();
		sdb.connectDB(db);
		sdb.connection().createStatement().execute("CREATE TABLE tblTrading (cdate datetime, qty numeric(18,1), contract varchar(50), "
				+ "price numeric(20,8), account varchar(50), source varchar(50));"
				+ "INSERT INTO tblTrading VALUES ('2020-01-10',5,'clz5',1,'acc1','src1'),('2020-01-20',3,'ngz5',1,'acc2','src2')");
		HttpServletRequest req = TestSupport.request();
		// The session is marked signed in before TradingMgmt is built from the request.
		req.getSession().setAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE, "true");
		// With source src1 and account acc1, only the clz5 row matches; the ngz5 row has src2 and
		// acc2. So only clz5 is expected as a column alias.
		String q = new TradingMgmt(req).generateOpenPositionQuery(null, "ngz5,clz5", new Vector(), "", true, "src1", "acc1");
		assertTrue(q, q.contains("AS 'clz5'") && !q.contains("AS 'ngz5'"));
		sdb.closeDB();
	}

	@Test
	public void queueHistoryFiltersWithoutDateFilter() throws Exception {
		// The ndays filter comes with an empty number. Both rows below have the current time, so
		// only the "{null}" status filter can tell them apart: the count of 1 expects the
		// NULL-status row alone.
		Map rtnobj = new HashMap();
		rtnobj.put("filtertype", "number");
		rtnobj.put("filtervalue", "ndays");
		rtnobj.put("number", "");
		rtnobj.put("cdatefield", "a.cdate");
		rtnobj.put("queryCheck", "true");
		rtnobj.put("statfilter", "{null}");
		String q = new ConstructQueryDBSQL().constructQueueHistoryQuery(rtnobj);
		SuperDB sdb = new SuperDB();
		sdb.connectDB("h2queue" + System.nanoTime());
		Statement st = sdb.connection().createStatement();
		st.execute("CREATE TABLE queue_history (cdate datetime, status varchar(20)); INSERT INTO queue_history VALUES (NOW(),NULL),(NOW(),'success')");
		assertEquals("1", first(st, "SELECT COUNT(*) FROM queue_history a WHERE " + q));
		sdb.closeDB();
	}

	@Test
	public void rawDataOfOneContract() throws Exception {
		UtilDBSQL ud = new UtilDBSQL();
		ud.connectDB("h2raw" + System.nanoTime());
		Statement st = ud.connection().createStatement();
		// The table name itself is passed as commodity_field. Rows c1 and c2 share a date, and the
		// join query for c1 is expected to return one row.
		st.execute("CREATE TABLE HA_PRICE (cdate datetime, contract varchar(50), val numeric(20,8), sval varchar(50));"
				+ "INSERT INTO HA_PRICE VALUES ('2024-01-02','c1',NULL,'buy'),('2024-01-02','c2',2.5,NULL)");
		Map table = new HashMap();
		table.put("commodity_field", "HA_PRICE");
		table.put("commodity_fieldoriginal", "Price");
		assertEquals("1", first(st, "SELECT COUNT(*) FROM (" + ud.generateMultiSQL2JoinQuery(Arrays.asList(table), "", "c1") + ") AS t"));
		Map<String, String> olddata = new HashMap<String, String>(), newdata = new HashMap<String, String>();
		// cdate1 is written day first, day/month/year, and must match the row's stored date for
		// the update to find it.
		olddata.put("cdate1", "02/01/2024");
		olddata.put("contract", "c1");
		olddata.put("sval", "buy");
		newdata.put("sval", "sell");
		newdata.put("val", "5");
		// Both sval and val are set, but only the sval change is checked.
		ud.updateRawData(ud.connection(), "HA_PRICE", olddata, newdata);
		assertEquals("sell", first(st, "SELECT sval FROM HA_PRICE WHERE contract='c1'"));
		ud.closeDB();
	}
}
