package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalStrgyIndicatorData extends HistoricalData {
	/**
	 * Fixes the settings key "strgy_indicator", so the strgy_indicator database and folder
	 * settings are used.
	 */
	public HistoricalStrgyIndicatorData(MigrationMgmt mgmt) { super(mgmt, "strgy_indicator"); }
}
