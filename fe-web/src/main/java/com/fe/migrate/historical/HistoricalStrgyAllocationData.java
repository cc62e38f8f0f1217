package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalStrgyAllocationData extends HistoricalData {
	/**
	 * Fixes the settings key "strgy_allocation", so the strgy_allocation database and folder
	 * settings are used.
	 */
	public HistoricalStrgyAllocationData(MigrationMgmt mgmt) { super(mgmt, "strgy_allocation"); }
}
