/*
 * Writes a ticker's document into its table's index folder. SearchSession reads through the same
 * directory() and analyzer(), so indexing and search split words the same way.
 */
package com.fe.lucene;

import com.fe.Config;

import java.nio.file.Paths;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * The search index of one table, in the folder of that name under the setting lucene_index_folder.
 * A document per ticker: field "ticker" (stored) and "contents" (the words searched).
 */
public class MyIndexer {
	public static final String FIELD_TICKER = "ticker";
	public static final String FIELD_CONTENTS = "contents";

	private String table;

	public MyIndexer(String table) {
		this.table = table;
	}

	public Directory directory() throws Exception {
		// Each table gets its own folder: lucene_index_folder joined with the table name.
		return FSDirectory.open(Paths.get(Config.getString("lucene_index_folder"), table));
	}

	public Analyzer analyzer() {
		return new StandardAnalyzer();
	}

	/** Puts the ticker's document in place of the one it had; one writer at a time holds the folder's lock. */
	public void replace(String ticker, String contents) throws Exception {
		// Lucene lets only one IndexWriter hold a folder's write lock and a second one fails to
		// open; this class-wide lock makes writers in this JVM wait, across all tables.
		synchronized (MyIndexer.class) {
			try (Directory dir = directory(); IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(analyzer()))) {
				Document doc = new Document();
				// StringField is not split into words, so the exact Term below finds it.
				doc.add(new StringField(FIELD_TICKER, ticker, Field.Store.YES));
				// Store.NO keeps the words searchable but not readable back from a hit.
				doc.add(new TextField(FIELD_CONTENTS, contents, Field.Store.NO));
				// Deletes any document with this ticker and adds the new one, so with none it is a
				// plain add. Closing the writer commits.
				w.updateDocument(new Term(FIELD_TICKER, ticker), doc);
			}
		}
	}
}
