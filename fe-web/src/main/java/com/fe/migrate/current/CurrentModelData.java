/*
 * Imports the current folder's daily sheets into the database of the "model" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalModelData;

public class CurrentModelData extends CurrentData {
	public CurrentModelData(MigrationMgmt mgmt) { super(mgmt, new HistoricalModelData(mgmt)); }
}
