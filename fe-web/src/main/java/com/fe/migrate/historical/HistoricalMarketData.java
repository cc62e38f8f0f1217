package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalMarketData extends HistoricalData {
	/**
	 * Fixes the settings key "market", so db_market_name and xls_market_historical_folder are
	 * used.
	 */
	public HistoricalMarketData(MigrationMgmt mgmt) { super(mgmt, "market"); }
}
