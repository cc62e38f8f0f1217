package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalWeatherData extends HistoricalData {
	/**
	 * Fixes the settings key "weather", so db_weather_name and xls_weather_historical_folder are
	 * used.
	 */
	public HistoricalWeatherData(MigrationMgmt mgmt) { super(mgmt, "weather"); }
}
