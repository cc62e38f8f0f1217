package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentModelData extends CurrentData {
	public CurrentModelData(MigrationMgmt mgmt) { super(mgmt); }
}
