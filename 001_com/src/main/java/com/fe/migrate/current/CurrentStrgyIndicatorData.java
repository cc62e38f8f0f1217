package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentStrgyIndicatorData extends CurrentData {
	public CurrentStrgyIndicatorData(MigrationMgmt mgmt) { super(mgmt); }
}
