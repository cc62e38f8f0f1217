/*
 * Imports the current folder's daily sheets into the database of the "strgy_allocation" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalStrgyAllocationData;

public class CurrentStrgyAllocationData extends CurrentData {
	public CurrentStrgyAllocationData(MigrationMgmt mgmt) { super(mgmt, new HistoricalStrgyAllocationData(mgmt)); }
}
