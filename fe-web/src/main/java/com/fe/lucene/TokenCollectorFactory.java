/*
 * Creates a fresh TokenCollector for a record whose table is one of the four LuceneCrawler index
 * tables, and gives null for any other table.
 */
package com.fe.lucene;

/** Hands out the token collector of an index table. */
public class TokenCollectorFactory {

	/** The collector for the record's table, or null for a table that has none. */
	public static TokenCollector getTokenCollector(TickerIndexRecord record) {
		String t = record.getTablename();
		// Calling equals on the constant first means a null table name does not throw; it simply
		// falls through to null.
		if (LuceneCrawler.INDEX_TABLE_SECURITY.equals(t) || LuceneCrawler.INDEX_TABLE_CONTRACT.equals(t)
				|| LuceneCrawler.INDEX_TABLE_COMMODITY.equals(t) || LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR.equals(t))
			return new TokenCollector(t);
		return null;
	}
}
