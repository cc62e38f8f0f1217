package com.fe.connectbl;

import com.fe.client.MigrationMgmt;

public class SyncManager extends Thread {
	public SyncManager(int lastndays, MigrationMgmt mgmt, String mappingFile, String database) { throw new UnsupportedOperationException("issue 10"); }

	public void setFilename(String filename) { throw new UnsupportedOperationException("issue 10"); }

	public void setUpdatesyncdate(boolean updatesyncdate) { throw new UnsupportedOperationException("issue 10"); }
}
