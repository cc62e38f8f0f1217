/*
 * Exercises RFunctionDBMariaDB and InfrastructureDBMariaDB against the databases named in Config.
 * It covers folders, functions and tags of the R-function catalogue, updateLast2UsersTag keeping
 * two user tags, an owner tag surviving the removal of another tag, and a user's themes, access
 * rights and the daily Bloomberg counter. Every test suffixes its names with System.nanoTime, so
 * rows left in the shared databases by earlier runs do not disturb the counts.
 */
package com.fe.db;

import static org.junit.Assert.*;

import com.fe.Config;
import com.fe.db.mariadb.InfrastructureDBMariaDB;
import com.fe.db.mariadb.RFunctionDBMariaDB;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CatalogueDBMariaDBTest {

	@Test
	public void foldersFunctionsAndTags() throws Exception {
		RFunctionDB db = new RFunctionDBMariaDB();
		db.connectDB(Config.getString("db_rfunction_name"));
		String g = "g" + System.nanoTime();
		// Both folders belong to group g, and listOfFolders(g) is expected to return them in
		// creation order, f1 then f2.
		int f1 = db.createFolder("f1_" + g, g), f2 = db.createFolder("f2_" + g, g);
		int a = db.createFunction(f1, "a_" + g, "a.R", 0), b = db.createFunction(f1, "b_" + g, "b.R", 0);
		int tag = db.addIfTagNotExist("thm-" + g);
		// Asking again for an existing tag name must return its id rather than add a row.
		assertEquals(tag, db.addIfTagNotExist("thm-" + g));
		db.addTagIds4Function(a, tag);
		List folders = db.listOfFolders(g);
		assertEquals(Arrays.asList(f1, f2), Arrays.asList(((Map) folders.get(0)).get("id"), ((Map) folders.get(1)).get("id")));
		assertEquals(2, db.listOfFunctions(f1).size());
		// stags is expected to list each tag name followed by ", ", so one tag gives "thm-<g>, ",
		// and a function without tags gives null.
		assertEquals("thm-" + g + ", ", db.getRFunction(a).get("stags"));
		assertNull(db.getRFunction(b).get("stags"));
		assertEquals(Arrays.asList(tag), db.getTagIds4Function(a));
		db.closeDB();
	}

	@Test
	public void updateLast2UsersTagKeepsTheTwoLatestUserTags() throws Exception {
		RFunctionDB db = new RFunctionDBMariaDB();
		db.connectDB(Config.getString("db_rfunction_name"));
		String g = "u" + System.nanoTime();
		int fn = db.createFunction(0, "fn_" + g, "fn.R", 0);
		int[] t = new int[4];
		for (int i = 0; i < 4; i++) t[i] = db.addIfTagNotExist("usr-" + i + g);
		// Three user tags t0, t1 and t2 are attached; updateLast2UsersTag with t3 is then expected
		// to leave only t2 and t3, in that order.
		for (int i = 0; i < 3; i++) db.addTagIds4Function(fn, t[i]);
		db.updateLast2UsersTag(fn, t[3]);
		assertEquals(Arrays.asList(t[2], t[3]), db.getTagIds4Function(fn));
		db.closeDB();
	}

	@Test
	public void removingAnotherTagKeepsTheOwner() throws Exception {
		RFunctionDB db = new RFunctionDBMariaDB();
		db.connectDB(Config.getString("db_rfunction_name"));
		String g = "o" + System.nanoTime();
		int fn = db.createFunction(0, "fn_" + g, "fn.R", 0), other = db.addIfTagNotExist("thm-x" + g);
		db.addTagIds4Function(fn, db.addIfTagNotExist("thm-" + g));
		// The usr- tag added here with true is the one expected as owner_tag after the other theme
		// tag is removed.
		db.addTag4Package(db.addIfTagNotExist("usr-" + g), new int[] { fn }, true);
		db.addTagIds4Function(fn, other);
		db.removeTag4Package(other, new int[] { fn });
		assertEquals("usr-" + g, db.getRFunction(fn).get("owner_tag"));
		db.closeDB();
	}

	@Test
	public void themesAndAccessOfAUser() throws Exception {
		InfrastructureDB db = new InfrastructureDBMariaDB();
		db.connectDB(Config.getString("db_infrastructure_name"));
		String th = "th" + System.nanoTime(), user = "u" + System.nanoTime();
		Statement st = db.connection().createStatement();
		// The column is named after the user and backquoted because of the dot. Each row gives
		// that user's value for one theme: X, B and R.
		st.execute("ALTER TABLE tblTeamOrganization ADD COLUMN IF NOT EXISTS `junit.user` VARCHAR(10)");
		st.execute("INSERT INTO tblTeamOrganization(theme, `junit.user`) VALUES ('" + th + "', 'X'), ('" + th + "a', 'B'), ('" + th + "b', 'R')");
		st.execute("INSERT INTO ApplicationUserAccess VALUES ('iExec', '" + user + "', 'admin')");
		assertEquals("X", db.getThemes4Users("junit.user").get(th));
		assertTrue(db.getThemeByUsernameAccess("junit.user").contains("thm-" + th));
		// The expected B is the value of the "a" theme; the R of the "b" theme is not in the list
		// passed.
		assertEquals("B", db.getTeamOrg(th + "a, " + th + "b", Arrays.asList("X", "B", "C")).get("junit.user"));
		assertEquals(Arrays.asList("admin"), db.getAccessByAppAndUsername("iExec", user));
		assertEquals(Arrays.asList("admin"), db.getUserPermissionNewQuery(user));
		// A day centuries ahead, offset by up to 100000 days, so no real counter row exists and
		// the two updates of 2 and 3 are expected to add up to 5.
		String day = java.time.LocalDate.of(2200, 1, 1).plusDays(System.nanoTime() % 100000).toString();
		db.updateBloomberDailyCounter(day, 2);
		db.updateBloomberDailyCounter(day, 3);
		ResultSet rs = st.executeQuery("SELECT BBGDailyCounter FROM tblInfrastructureInfo WHERE date='" + day + "'");
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
		db.closeDB();
	}
}
