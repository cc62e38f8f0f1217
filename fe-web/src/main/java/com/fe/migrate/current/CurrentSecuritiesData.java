/*
 * Imports the current folder's daily sheets into the database of the "securities" dataset.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalSecuritiesData;

public class CurrentSecuritiesData extends CurrentData {
	public CurrentSecuritiesData(MigrationMgmt mgmt) { super(mgmt, new HistoricalSecuritiesData(mgmt)); }
}
