package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentStrgyAllocationData extends CurrentData {
	public CurrentStrgyAllocationData(MigrationMgmt mgmt) { super(mgmt); }
}
