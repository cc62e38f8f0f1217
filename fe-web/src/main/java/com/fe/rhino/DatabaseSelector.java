/*
 * Holds a database name that subclasses read directly through the protected field db.
 */
package com.fe.rhino;

/** The database a script works on; a script chooses it with setDb. */
public class DatabaseSelector {
	protected String db;

	public void setDb(String db) {
		this.db = db;
	}
}
