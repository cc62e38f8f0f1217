package com.fe.db;

import static org.junit.Assert.*;

import com.fe.client.AdminMgmt;
import com.fe.client.TradingMgmt;
import com.fe.db.sqlserver.ConstructQueryDBSQL;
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

/** Queries of the SQL Server classes, run on H2 in MSSQLServer mode; the settings are restored afterwards. */
public class SQLServerQueriesOnH2Test {
	private static Properties saved;

	@BeforeClass
	public static void sqlserver() {
		saved = (Properties) System.getProperties().clone();
		System.setProperty("db_dialect", "sqlserver");
		System.setProperty("db_url", "jdbc:h2:mem:{db};MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:schema-sqlserver.sql'");
	}

	@AfterClass
	public static void restore() {
		System.setProperties(saved);
	}

	private static String first(Statement st, String query) throws Exception {
		ResultSet rs = st.executeQuery(query);
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void openPositionContractsKeepSourceAndAccount() throws Exception {
		String db = "h2trading" + System.nanoTime();
		System.setProperty("db_trading_name", db);
		SuperDB sdb = new SuperDB();
		sdb.connectDB(db);
		sdb.connection().createStatement().execute("CREATE TABLE tblTrading (cdate datetime, qty numeric(18,1), contract varchar(50), "
				+ "price numeric(20,8), account varchar(50), source varchar(50));"
				+ "INSERT INTO tblTrading VALUES ('2020-01-10',5,'clz5',1,'acc1','src1'),('2020-01-20',3,'ngz5',1,'acc2','src2')");
		HttpServletRequest req = TestSupport.request();
		req.getSession().setAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE, "true");
		String q = new TradingMgmt(req).generateOpenPositionQuery(null, "ngz5,clz5", new Vector(), "", true, "src1", "acc1");
		assertTrue(q, q.contains("AS 'clz5'") && !q.contains("AS 'ngz5'"));
		sdb.closeDB();
	}

	@Test
	public void queueHistoryFiltersWithoutDateFilter() throws Exception {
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
		st.execute("CREATE TABLE HA_PRICE (cdate datetime, contract varchar(50), val numeric(20,8), sval varchar(50));"
				+ "INSERT INTO HA_PRICE VALUES ('2024-01-02','c1',NULL,'buy'),('2024-01-02','c2',2.5,NULL)");
		Map table = new HashMap();
		table.put("commodity_field", "HA_PRICE");
		table.put("commodity_fieldoriginal", "Price");
		assertEquals("1", first(st, "SELECT COUNT(*) FROM (" + ud.generateMultiSQL2JoinQuery(Arrays.asList(table), "", "c1") + ") AS t"));
		Map<String, String> olddata = new HashMap<String, String>(), newdata = new HashMap<String, String>();
		olddata.put("cdate1", "02/01/2024");
		olddata.put("contract", "c1");
		olddata.put("sval", "buy");
		newdata.put("sval", "sell");
		newdata.put("val", "5");
		ud.updateRawData(ud.connection(), "HA_PRICE", olddata, newdata);
		assertEquals("sell", first(st, "SELECT sval FROM HA_PRICE WHERE contract='c1'"));
		ud.closeDB();
	}
}
