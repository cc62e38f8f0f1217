/*
 * Imports the current folder's daily sheets into the database of the "weather" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalWeatherData;

public class CurrentWeatherData extends CurrentData {
	public CurrentWeatherData(MigrationMgmt mgmt) { super(mgmt, new HistoricalWeatherData(mgmt)); }
}
