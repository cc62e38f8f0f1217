package com.fe.lucene;

public class LuceneCrawler {
	public static final String INDEX_TABLE_SECURITY = "security";
	public static final String INDEX_TABLE_CONTRACT = "contract";
	public static final String INDEX_TABLE_COMMODITY = "commodity";
	public static final String INDEX_TABLE_FUNDAMENTAL_TICKR = "fundamental";

	public LuceneCrawler(String table) { throw new UnsupportedOperationException("issue 5"); }

	public void index(String ticker) throws Exception { throw new UnsupportedOperationException("issue 5"); }
}
