package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalSecuritiesData extends HistoricalData {
	/**
	 * Fixes the settings key "securities", so db_securities_name and
	 * xls_securities_historical_folder are used.
	 */
	public HistoricalSecuritiesData(MigrationMgmt mgmt) { super(mgmt, "securities"); }
}
