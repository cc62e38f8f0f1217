package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalTankerData extends HistoricalData {
	/**
	 * Fixes the settings key "tanker", so db_tanker_name and xls_tanker_historical_folder are
	 * used.
	 */
	public HistoricalTankerData(MigrationMgmt mgmt) { super(mgmt, "tanker"); }
}
