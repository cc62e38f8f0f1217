/*
 * Declares reads and writes of contract, security and commodity reference data and of two lists of
 * database-to-Bloomberg field mappings, one general and one for securities, and picks the
 * implementation for the configured dialect.
 */
package com.fe.db;

import com.fe.data.CommodityInfo;
import com.fe.db.mariadb.ReferenceDBMariaDB;
import com.fe.db.sqlserver.ReferenceDBSQL;

import java.util.Map;
import java.util.Vector;

/** Contract, security and commodity reference data and their Bloomberg field mappings. */
public abstract class ReferenceDB extends SuperDB {

	public static ReferenceDB getReferenceDB() {
		// Any db_dialect other than sqlserver, in any case, gives the MariaDB version. Each call
		// builds a new object; TokenCollector connects it with connectDB and closes it with
		// closeDB.
		return isSQLServer() ? new ReferenceDBSQL() : new ReferenceDBMariaDB();
	}

	public abstract void addFieldMapping(String dbfield, String bbfield) throws Exception;
	public abstract void addSecFieldMapping(String dbfield, String bbfield) throws Exception;
	/**
	 * Mappings are added by a pair of field names but deleted by numeric id.
	 */
	public abstract void deleteFieldMapping(int id) throws Exception;
	public abstract void deleteSecFieldMapping(int id) throws Exception;
	public abstract Map getAllSecFieldValues(String friname) throws Exception;
	public abstract Map getComContracts() throws Exception;
	public abstract Map getCommodityInfo(String com) throws Exception;
	public abstract Vector getContractBBInfo(String contract) throws Exception;
	public abstract Map getContractInfo(String ename) throws Exception;
	public abstract Vector getFieldMapping() throws Exception;
	public abstract Vector getSecFieldMapping() throws Exception;
	public abstract Vector getSecurityBBInfo(String ename) throws Exception;
	public abstract Map getSecurityInfo(String ename) throws Exception;
	public abstract void updateCommodity(CommodityInfo comm) throws Exception;
}
