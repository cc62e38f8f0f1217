/*
 * Imports the current folder's daily sheets into the database of the "tanker" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalTankerData;

public class CurrentTankerData extends CurrentData {
	public CurrentTankerData(MigrationMgmt mgmt) { super(mgmt, new HistoricalTankerData(mgmt)); }
}
