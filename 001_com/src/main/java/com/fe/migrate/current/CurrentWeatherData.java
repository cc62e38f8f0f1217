package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentWeatherData extends CurrentData {
	public CurrentWeatherData(MigrationMgmt mgmt) { super(mgmt); }
}
