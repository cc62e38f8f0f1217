/*
 * The factory always returns ConstructQueryDBSQL. The abstract methods turn the date filter's map,
 * or a field and a date query, into SQL condition text.
 */
package com.fe.db;

import com.fe.db.sqlserver.ConstructQueryDBSQL;

import java.util.Map;

/** Builds the date conditions of queries from what the browser's date filter sends. */
public abstract class ConstructQueryDB {

	public static ConstructQueryDB getConstructQueryDB() {
		// Returns a new instance on every call.
		return new ConstructQueryDBSQL();
	}

	public abstract String constructDateInputQuery(Map rtnobj);

	public abstract String constructRecentQuery(String field, String dateQuery);

	public abstract String constructQueueHistoryQuery(Map rtnobj);
}
