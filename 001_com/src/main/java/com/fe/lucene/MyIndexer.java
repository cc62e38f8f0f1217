package com.fe.lucene;

public class MyIndexer {
	public MyIndexer(String table) { throw new UnsupportedOperationException("issue 5"); }
}
