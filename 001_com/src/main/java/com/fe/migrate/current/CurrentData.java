package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

import java.io.File;

public class CurrentData {
	public CurrentData(MigrationMgmt mgmt) { }

	public String getFolder() { throw new UnsupportedOperationException("issue 8"); }

	public File[] getFiles() { throw new UnsupportedOperationException("issue 8"); }

	public void startProcess() throws Exception { throw new UnsupportedOperationException("issue 8"); }
}
