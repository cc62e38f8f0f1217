package com.fe.db;

import static org.junit.Assert.*;

import com.fe.client.ReferenceMgmt;
import com.fe.db.sqlserver.IExecDBSQL;
import com.fe.db.sqlserver.InfrastructureDBSQL;
import com.fe.db.sqlserver.RFunctionDBSQL;
import com.fe.db.sqlserver.ReferenceDBSQL;
import com.fe.test.TestSupport;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL Server classes on H2 in MSSQLServer mode; the settings are restored afterwards. */
public class SQLServerOnH2Test {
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

	@Test
	public void strategyCatalogue() throws Exception {
		IExecDB db = new IExecDBSQL();
		db.connectDB("fe_iexec");
		String ug = "ug" + System.nanoTime();
		int folder = db.createFolder("folder_" + ug, ug);
		assertTrue(folder > 0);
		db.createStrategy(folder, "s1_" + ug, "s1.R");
		db.createStrategy(folder, "s2_" + ug, "s2.R");
		assertEquals(folder, db.getFolderID("folder_" + ug));
		assertEquals(1, db.listOfFolders(ug).size());
		int n = 0;
		for (Object o : db.listStrategies())
			if (((String) ((Map) o).get("strategy_name")).endsWith(ug)) {
				assertEquals("folder_" + ug, ((Map) o).get("folder_name"));
				n++;
			}
		assertEquals(2, n);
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
		assertEquals(owner, ((Number) db.getRFunction("fn_" + g).get("owner_tag_id")).intValue());
		db.closeDB();
	}

	private static int idOf(Vector rows, String name) {
		for (Object o : rows)
			if (name.equals(((Map) o).get("friendly_name"))) return ((Number) ((Map) o).get("id")).intValue();
		return -1;
	}
}
