/*
 * Carries the index table name that LuceneCrawler sets before asking TokenCollectorFactory for a
 * collector.
 */
package com.fe.lucene;

/** What is to be indexed: the index table it belongs to. */
public class TickerIndexRecord {
	private String tablename;

	public String getTablename() { return tablename; }
	public void setTablename(String tablename) { this.tablename = tablename; }
}
