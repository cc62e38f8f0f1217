package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

import java.io.File;

public class HistoricalData {
	public HistoricalData(MigrationMgmt mgmt) { }

	public static String resolvedColName(String name) { throw new UnsupportedOperationException("issue 8"); }

	public static String resolvedColNameNoTrim(String name) { throw new UnsupportedOperationException("issue 8"); }

	public String getDB() { throw new UnsupportedOperationException("issue 8"); }

	public String getFolder() { throw new UnsupportedOperationException("issue 8"); }

	public File[] getFiles() { throw new UnsupportedOperationException("issue 8"); }

	public void startProcess(boolean duplicateCheck) throws Exception { throw new UnsupportedOperationException("issue 8"); }
}
