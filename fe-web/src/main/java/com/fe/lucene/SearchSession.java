/*
 * Runs a keyword search on a table's index through the MyIndexer it is given, opening and closing
 * the index on every call.
 */
package com.fe.lucene;

import java.util.TreeMap;
import java.util.Vector;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;

/** Searches one table's index. */
public class SearchSession {
	public static final int PAGE_SIZE = 50;

	private MyIndexer indexer;

	public SearchSession(MyIndexer indexer) {
		this.indexer = indexer;
	}

	/**
	 * Up to PAGE_SIZE hits from position start, best first, each a map of "ticker" and "score". The
	 * keyword is taken as plain words; empty when nothing was indexed yet.
	 */
	public Vector results(String keyword, int start) throws Exception {
		Vector rtn = new Vector();
		if (keyword == null || keyword.trim().equals("")) return rtn;
		try (Directory dir = indexer.directory()) {
			// A folder never written to holds no index; this check avoids the error
			// DirectoryReader.open would throw.
			if (!DirectoryReader.indexExists(dir)) return rtn;
			try (DirectoryReader reader = DirectoryReader.open(dir)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				QueryParser qp = new QueryParser(MyIndexer.FIELD_CONTENTS, indexer.analyzer());
				// escape makes characters such as + and : literal; the words are then joined with
				// OR, the parser's default, so any one matches. Fetching start + PAGE_SIZE and
				// skipping start gives a page: start 100 fetches 150 and returns hits 100 to 149,
				// or fewer.
				ScoreDoc[] hits = searcher.search(qp.parse(QueryParser.escape(keyword)), start + PAGE_SIZE).scoreDocs;
				// A start at or past the number of hits gives an empty Vector.
				for (int i = start; i < hits.length; i++) {
					TreeMap hit = new TreeMap();
					hit.put("ticker", searcher.storedFields().document(hits[i].doc).get(MyIndexer.FIELD_TICKER));
					hit.put("score", hits[i].score);
					rtn.add(hit);
				}
			}
		}
		return rtn;
	}
}
