/*
 * Checks reference data features against the fe_reference database: field mappings added through
 * ReferenceMgmt or BBSyncMgmt and visible through the other, commodity info, contract and security
 * detail, and schedule editing. It also covers user-defined flexi fields with their stored values
 * and a text search over those values. The u helper gives every name a nanosecond suffix so runs
 * do not clash in the shared database, and sql inserts setup rows directly. A temporary folder is
 * set as lucene_index_folder once before any test runs.
 */
package com.fe.client;

import static org.junit.Assert.*;

import com.fe.data.FlexiField;
import com.fe.db.SuperDB;
import com.fe.test.TestSupport;

import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReferenceMgmtTest {
	/**
	 * The same name serves as the FlexiField table name and as the table argument of the
	 * ReferenceMgmt calls.
	 */
	private static final String SEC = "security_flexi_data";

	@BeforeClass
	public static void indexFolder() throws Exception {
		System.setProperty("lucene_index_folder", Files.createTempDirectory("feindex").toString());
	}

	private static String u(String s) { return s + System.nanoTime(); }

	/**
	 * Scans a list of row maps by friendly_name and returns -1 when the name is absent, which lets
	 * assertions check deletions.
	 */
	private static int idOf(Vector rows, String name) {
		for (Object o : rows)
			if (name.equals(((Map) o).get("friendly_name"))) return ((Number) ((Map) o).get("id")).intValue();
		return -1;
	}

	/** Runs sql with the arguments on fe_reference; returns the generated key of an insert. */
	private static int sql(String sql, Object... args) throws Exception {
		SuperDB db = new SuperDB();
		db.connectDB("fe_reference");
		PreparedStatement ps = db.connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		// Statements without a generated key return 0, such as the inserts into
		// contract_info_fields.
		int id = rs.next() ? rs.getInt(1) : 0;
		db.closeDB();
		return id;
	}

	@Test
	public void mappingsAreAddedListedAndDeleted() throws Exception {
		ReferenceMgmt rm = new ReferenceMgmt(TestSupport.request());
		BBSyncMgmt bm = new BBSyncMgmt(TestSupport.request());
		String a = u("mapA"), b = u("mapB"), s = u("secmap");
		rm.addMapping(a, "PX_LAST");
		// BBSyncMgmt's addMapping returns the full mapping list, so the entry added through
		// ReferenceMgmt just before must be in it.
		Vector list = bm.addMapping(b, "PX_BID");
		assertTrue(idOf(list, a) > 0 && idOf(rm.listAllMapping(), b) > 0);
		list = bm.deleteMapping(idOf(list, a));
		assertEquals(-1, idOf(list, a));
		// Deleting the unknown id -42 must leave the list size unchanged.
		assertEquals(list.size(), rm.deleteMapping(-42).size());
		assertTrue(idOf(rm.addSecMapping(s, "NAME"), s) > 0);
		assertEquals(-1, idOf(rm.deleteSecMapping(idOf(rm.listAllSecMapping(), s)), s));
	}

	@Test
	public void referenceDataIsSetAndRead() throws Exception {
		ReferenceMgmt rm = new ReferenceMgmt(TestSupport.request());
		String com = u("C");
		Map info = new HashMap();
		info.put("commodity", com);
		info.put("sector", "Energy");
		// The connection count is taken before the calls and compared after them, to check that
		// none is left open.
		int connections = TestSupport.openConnections();
		rm.updateCommodityInfo(info);
		assertEquals("Energy", rm.getCommodityInfo(com).get("sector"));
		// An unknown commodity gives a map without a sector rather than an exception.
		assertNull(rm.getCommodityInfo(u("none")).get("sector"));
		assertTrue(TestSupport.openConnections() <= connections);

		String ctr = u("CL"), sec = u("VOD"), fld = u("F");
		int cid = sql("INSERT INTO contract_info(name, commodity_specify) VALUES (?,?)", ctr, com);
		// The columns are positional: contract id, field name and value.
		sql("INSERT INTO contract_info_fields VALUES (?,?,?)", cid, fld, "42.5");
		// The mapping from "Price" to fld is expected for the field to appear in getTickerBBInfo's
		// contract_fields.
		sql("INSERT INTO static_field_mapping(friendly_name, bb_fieldname) VALUES (?,?)", "Price", fld);
		int sid = sql("INSERT INTO security_info(name) VALUES (?)", sec);
		sql("INSERT INTO security_info_fields VALUES (?,?,?)", sid, fld, "Vodafone");
		// true looks the name up as a contract and false as a security.
		Map c = rm.getTickerBBInfo(ctr, true);
		assertEquals(ctr, ((Map) c.get("contract")).get("name"));
		assertEquals("42.5", ((Map) ((Vector) c.get("contract_fields")).get(0)).get("value"));
		assertEquals("Vodafone", ((Map) ((Vector) rm.getTickerBBInfo(sec, false).get("contract_fields")).get(0)).get("value"));
		assertTrue(((Vector) ((Map) rm.getCommodities().get("contract")).get(com)).contains(ctr));

		// The contracts text mixes ",\r\n" and "\n" separators and holds the ticker in lower case.
		int sched = sql("INSERT INTO bbsync_schedule(name, contracts) VALUES (?,?)", "s", "A1,\r\n" + ctr.toLowerCase() + "\nB2");
		// Removal is expected to match the ticker regardless of case and to return that contract's
		// info.
		assertEquals(ctr, ((Map) rm.removeScheduleTicker(sched, ctr).get("contract")).get("name"));
		SuperDB db = new SuperDB();
		db.connectDB("fe_reference");
		ResultSet rs = db.connection().createStatement().executeQuery("SELECT contracts FROM bbsync_schedule WHERE id=" + sched);
		rs.next();
		// The remaining tickers A1 and B2 are rewritten as "A1,B2".
		assertEquals("A1,B2", rs.getString(1));
		db.closeDB();
	}

	private static FlexiField field(long id, String name) {
		FlexiField f = new FlexiField();
		f.setId(id);
		f.setTablename(SEC);
		f.setFieldname(name);
		f.setFieldtype("text");
		return f;
	}

	@Test
	public void flexiFieldsAreDefinedOrderedFilledAndDeleted() throws Exception {
		ReferenceMgmt rm = new ReferenceMgmt(TestSupport.request());
		String sec = u("SEC"), f1 = u("f1"), f2 = u("f2");
		// Id 0 defines a new field; the returned map holds the fields with their assigned ids.
		rm.addUpdateField(field(0, f1), SEC, "name", sec);
		List fields = (List) rm.addUpdateField(field(0, f2), SEC, "name", sec).get("fields");
		long id1 = 0, id2 = 0;
		for (Object o : fields) {
			FlexiField f = (FlexiField) o;
			if (f.getFieldname().equals(f1)) id1 = f.getId();
			if (f.getFieldname().equals(f2)) id2 = f.getId();
		}
		// The order follows the array positions, so f2 must come before f1 on the next read.
		assertTrue(rm.updateFFieldOrder(new long[] { id2, id1 }));
		fields = (List) rm.getFlexiFieldData(SEC, "name", sec).get("fields");
		assertTrue(fields.indexOf(find(fields, id2)) < fields.indexOf(find(fields, id1)));

		Map data = new HashMap();
		data.put(f1, "alpha");
		data.put(f2, 7);
		rm.saveFlexiFieldData(SEC, "name", sec, data);
		// A save with only f1 changes f1 and leaves f2's value of 7 in place.
		rm.saveFlexiFieldData(SEC, "name", sec, java.util.Collections.singletonMap(f1, "beta"));
		Map got = (Map) rm.getFlexiFieldData(SEC, "name", sec).get("data");
		assertEquals("beta", got.get(f1));
		// The integer 7 is read back as the string "7".
		assertEquals("7", got.get(f2));

		FlexiField renamed = field(id2, f2 + "x");
		// Reusing id2 with a new name renames the field, and its value follows to the new name.
		got = (Map) rm.addUpdateField(renamed, SEC, "name", sec).get("data");
		assertEquals("7", got.get(f2 + "x"));
		Map after = rm.deleteField(field(id1, f1), SEC, "name", sec);
		assertNull(find((List) after.get("fields"), id1));
		assertNull(((Map) after.get("data")).get(f1));
		int n = ((List) after.get("fields")).size();
		// Deleting an unknown or negative id must leave the field count unchanged.
		assertEquals(n, ((List) rm.deleteField(field(99999999, "x"), SEC, "name", sec).get("fields")).size());
		assertEquals(n, ((List) rm.deleteField(field(-1, "x"), SEC, "name", sec).get("fields")).size());
		try {
			// The table argument must be one of the flexi data tables, so any other name is
			// refused.
			rm.saveFlexiFieldData("security_info; drop table x", "name", sec, data);
			fail("a table other than the flexi data tables is refused");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Unknown flexi data table"));
		}
	}

	private static FlexiField find(List fields, long id) {
		for (Object o : fields)
			if (((FlexiField) o).getId() == id) return (FlexiField) o;
		return null;
	}

	@Test
	public void savedFlexiValuesAreSearchable() throws Exception {
		ReferenceMgmt rm = new ReferenceMgmt(TestSupport.request());
		SecuritiesMgmt sm = new SecuritiesMgmt();
		String s1 = u("S1"), s2 = u("S2"), w1 = u("wone"), w2 = u("wtwo"), w3 = u("wthree");
		rm.saveFlexiFieldData(SEC, "name", s1, java.util.Collections.singletonMap("note", "Oil " + w1));
		rm.saveFlexiFieldData(SEC, "name", s2, java.util.Collections.singletonMap("note", w2 + " gas"));
		// A word inside the note finds the security, reported under ticker.
		assertEquals(s1, ((Map) sm.securitiesSearch(w1).get(0)).get("ticker"));
		// The upper-cased word still finds exactly one hit, so matching ignores case.
		Vector hits = sm.securitiesSearch(w2.toUpperCase());
		assertEquals(1, hits.size());
		assertEquals(s2, ((Map) hits.get(0)).get("ticker"));
		assertTrue(sm.securitiesSearch(u("nothing")).isEmpty());

		rm.saveFlexiFieldData(SEC, "name", s1, java.util.Collections.singletonMap("note", w3));
		// Saving a new note replaces the old one, so its word no longer matches, while the ticker
		// name itself stays searchable.
		assertTrue(sm.securitiesSearch(w1).isEmpty());
		assertEquals(1, sm.securitiesSearch(w3).size());
		assertEquals(1, sm.securitiesSearch(s1).size());
	}
}
