/*
 * Opens reference and flexi field connections on the database named by db_bbsync_name, appends
 * every non-null value found for the ticker after the ticker itself, and closes both connections
 * whatever happens. What is read depends on the table.
 */
package com.fe.lucene;

import com.fe.Config;
import com.fe.db.FlexiFieldDB;
import com.fe.db.ReferenceDB;

import java.util.Map;
import java.util.Vector;

/**
 * Gathers the words of one ticker from the reference database: its info row, its Bloomberg field
 * values and its flexi field values, as far as the table has them.
 */
public class TokenCollector {
	private String table;

	public TokenCollector(String table) {
		this.table = table;
	}

	/** The ticker and every value held for it, separated by spaces. */
	public String collect(String ticker) throws Exception {
		StringBuilder sb = new StringBuilder(ticker);
		String db = Config.getString("db_bbsync_name");
		ReferenceDB refdb = ReferenceDB.getReferenceDB();
		FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
		try {
			refdb.connectDB(db);
			fldb.connectDB(db);
			Vector bb = new Vector();
			// The flexi table name comes from the index table, so security gives
			// security_flexi_data; contract sets it to null below, and a table outside the data
			// tables makes getFlexiFieldData throw.
			String flexi = table + "_flexi_data";
			if (LuceneCrawler.INDEX_TABLE_SECURITY.equals(table)) {
				append(sb, refdb.getSecurityInfo(ticker));
				bb = refdb.getSecurityBBInfo(ticker);
			} else if (LuceneCrawler.INDEX_TABLE_CONTRACT.equals(table)) {
				append(sb, refdb.getContractInfo(ticker));
				bb = refdb.getContractBBInfo(ticker);
				flexi = null;
			} else if (LuceneCrawler.INDEX_TABLE_COMMODITY.equals(table)) {
				// commodity adds only its info row and flexi values; fundamental matches no branch
				// and gets flexi values only.
				append(sb, refdb.getCommodityInfo(ticker));
			}
			for (Object row : bb) append(sb, (Map) row);
			// A null idfield takes the ticker's flexi values under every idfield.
			if (flexi != null) append(sb, fldb.getFlexiFieldData(flexi, null, ticker));
		} finally {
			// closeDB skips a null connection, so this also runs after a failed connectDB.
			refdb.closeDB();
			fldb.closeDB();
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, Map m) {
		// Null maps and null values add nothing; values follow the map's own iteration order.
		if (m == null) return;
		for (Object v : m.values())
			if (v != null) sb.append(' ').append(v);
	}
}
