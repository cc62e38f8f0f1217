package com.fe.lucene;

import java.util.Vector;

public class SearchSession {
	public SearchSession(MyIndexer indexer) { throw new UnsupportedOperationException("issue 5"); }

	public Vector results(String keyword, int start) throws Exception { throw new UnsupportedOperationException("issue 5"); }
}
