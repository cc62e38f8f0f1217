package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentSecuritiesData extends CurrentData {
	public CurrentSecuritiesData(MigrationMgmt mgmt) { super(mgmt); }
}
