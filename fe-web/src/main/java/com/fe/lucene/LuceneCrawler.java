/*
 * Reindexes one ticker: it asks TokenCollectorFactory for a collector for the table named at
 * construction, gathers the ticker's words from the database, and hands them to MyIndexer for the
 * same table.
 */
package com.fe.lucene;

/** Brings a table's search index up to date with the reference database, a ticker at a time. */
public class LuceneCrawler {
	public static final String INDEX_TABLE_SECURITY = "security";
	public static final String INDEX_TABLE_CONTRACT = "contract";
	public static final String INDEX_TABLE_COMMODITY = "commodity";
	public static final String INDEX_TABLE_FUNDAMENTAL_TICKR = "fundamental";

	private String table;

	public LuceneCrawler(String table) {
		this.table = table;
	}

	/** Replaces the ticker's document with what the reference database now holds for it. */
	public void index(String ticker) throws Exception {
		TickerIndexRecord tir = new TickerIndexRecord();
		tir.setTablename(table);
		TokenCollector tc = TokenCollectorFactory.getTokenCollector(tir);
		// A table with no collector fails here, before the index is touched.
		if (tc == null) throw new Exception("No token collector for table " + table);
		// collect runs before replace, so a database error leaves the ticker's old document in
		// place.
		new MyIndexer(table).replace(ticker, tc.collect(ticker));
	}
}
