package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalModelData extends HistoricalData {
	/**
	 * Fixes the settings key "model", so db_model_name and xls_model_historical_folder are used.
	 */
	public HistoricalModelData(MigrationMgmt mgmt) { super(mgmt, "model"); }
}
