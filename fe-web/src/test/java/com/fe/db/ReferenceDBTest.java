/*
 * Checks that ReferenceDB.getReferenceDB gives the MariaDB class under the test settings and that
 * a field mapping can be added, read back and deleted. It also checks that MySQLDateQueryGen
 * rewrites SQL Server date expressions into MySQL ones.
 */
package com.fe.db;

import static org.junit.Assert.*;

import com.fe.db.mariadb.ReferenceDBMariaDB;
import com.fe.db.mysql.MySQLDateQueryGen;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class ReferenceDBTest {

	@Test
	public void mappingIsWrittenAndReadOnMariaDB() throws Exception {
		ReferenceDB refdb = ReferenceDB.getReferenceDB();
		assertTrue(refdb instanceof ReferenceDBMariaDB);
		refdb.connectDB("fe_reference");
		String name = "refdbtest_" + System.nanoTime();
		// The unique name makes the mapping findable among all rows that getFieldMapping returns.
		refdb.addFieldMapping(name, "PX_LAST");
		Map row = null;
		for (Object o : refdb.getFieldMapping())
			if (name.equals(((Map) o).get("FRIENDLY_NAME"))) row = (Map) o;
		assertNotNull(row);
		assertEquals("PX_LAST", row.get("bb_fieldname"));
		refdb.deleteFieldMapping(((Number) row.get("id")).intValue());
		for (Object o : refdb.getFieldMapping())
			assertNotEquals(name, ((Map) o).get("friendly_name"));
		refdb.closeDB();
	}

	@Test
	public void dateFragmentsBecomeMySQL() {
		assertNull(MySQLDateQueryGen.convertFromSQL(null));
		// DATEADD(week,-3,current_timestamp) becomes DATE_ADD with an INTERVAL of -3 week,
		// GETDATE() becomes CURRENT_TIMESTAMP(), the trailing space is kept and null passes
		// through as null.
		assertEquals("cdate>=DATE_ADD(CURRENT_TIMESTAMP(), INTERVAL -3 week) ",
				MySQLDateQueryGen.convertFromSQL("cdate>=DATEADD(week,-3,current_timestamp) "));
		assertEquals("cdate BETWEEN '2024-01-01' AND CURRENT_TIMESTAMP() ",
				MySQLDateQueryGen.convertFromSQL("cdate BETWEEN '2024-01-01' AND GETDATE() "));
	}
}
