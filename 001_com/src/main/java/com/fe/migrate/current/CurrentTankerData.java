package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentTankerData extends CurrentData {
	public CurrentTankerData(MigrationMgmt mgmt) { super(mgmt); }
}
