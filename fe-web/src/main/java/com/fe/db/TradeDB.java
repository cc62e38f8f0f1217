/*
 * Declares operations on the trades table for a subclass to supply. Most take an explicit
 * Connection rather than the inherited one, and the generate and where-condition methods return
 * query strings for the caller to run.
 */
package com.fe.db;

import com.fe.db.mariadb.TradeDBMariaDB;
import com.fe.db.sqlserver.TradeDBSQL;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

/** The trades table and the download queries on it. */
public abstract class TradeDB extends SuperDB {

	public static TradeDB getTradeDB() {
		// sqlserver in db_dialect, in any case, picks TradeDBSQL; anything else picks
		// TradeDBMariaDB.
		return isSQLServer() ? new TradeDBSQL() : new TradeDBMariaDB();
	}

	public abstract void createTable(Connection con) throws Exception;
	public abstract String generateOpenPositionQuery(List<String> cons, String source, String account, String wcq) throws Exception;
	public abstract String generateSQLXLQuery(String datequery, Vector<String> citems, Vector commdities, boolean allcommodities);
	public abstract List getAllCommodities(Connection con) throws Exception;
	public abstract List getAllUniqueAccounts(Connection con) throws Exception;
	public abstract List getUniqueContracts(Connection con, String wherecond) throws Exception;
	public abstract String getUniqueContractsWhereCondQuery(String datequery, Vector<String> citems, Vector commdities, boolean allcommodities, String source, String account) throws Exception;
}
