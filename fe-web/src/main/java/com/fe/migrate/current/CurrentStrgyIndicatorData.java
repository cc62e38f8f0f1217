/*
 * Imports the current folder's daily sheets into the database of the "strgy_indicator" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalStrgyIndicatorData;

public class CurrentStrgyIndicatorData extends CurrentData {
	public CurrentStrgyIndicatorData(MigrationMgmt mgmt) { super(mgmt, new HistoricalStrgyIndicatorData(mgmt)); }
}
