package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

import java.io.File;

public class HistoricalData {
	public HistoricalData(MigrationMgmt mgmt) { }

	/** Free text (a commodity or field name) made into a part of a table name: trimmed, and every
	 * character other than a letter, digit or underscore replaced by an underscore. */
	public static String resolvedColName(String name) {
		return name == null ? null : resolvedColNameNoTrim(name.trim());
	}

	/** As resolvedColName, but leading and trailing blanks become underscores too. */
	public static String resolvedColNameNoTrim(String name) {
		return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public String getDB() { throw new UnsupportedOperationException("issue 8"); }

	public String getFolder() { throw new UnsupportedOperationException("issue 8"); }

	public File[] getFiles() { throw new UnsupportedOperationException("issue 8"); }

	public void startProcess(boolean duplicateCheck) throws Exception { throw new UnsupportedOperationException("issue 8"); }
}
