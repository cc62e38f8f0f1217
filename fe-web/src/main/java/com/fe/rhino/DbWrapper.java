/*
 * Writes single numeric or string records into per-series tables and creates those tables, for a
 * commodity and field name set beforehand through the setters. Each record or schema method
 * resolves "<commodity>_<field>" through HistoricalData, gets a ContractDB from SuperDB on the
 * inherited db, connects, does one operation and closes. setCommodity (or setSecurity) and
 * setFieldname must therefore be called before any of them. The sync methods pass new-only or full
 * synchronisation of securities and contracts to BBSyncMgmt.
 */
package com.fe.rhino;

import com.fe.client.BBSyncMgmt;
import com.fe.data.Contract;
import com.fe.data.Strategy;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.migrate.historical.HistoricalData;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DbWrapper extends DatabaseSelector {

    private Logger log=Logger.getLogger(DbWrapper.class);

    /**
     * setCommodity and setSecurity both write this field, so the last call wins.
     */
    private String commodity=null;
    /**
     * Holds the field name from setFieldname and forms the second half of the table name.
     */
    private String tablename=null;
    private boolean duplicateCheck=true;

    public void syncNewReferenceSecuritiesWithBB() throws Exception{
    	// Each call builds a fresh BBSyncMgmt with the same fixed argument; the New variants pass
    	// true and the All variants pass false.
    	BBSyncMgmt bbsync=new BBSyncMgmt("rhinoexposure");
    	bbsync.bbSynchSecurites(true);
    }
    
    public void syncAllReferenceSecuritiesWithBB() throws Exception{
    	BBSyncMgmt bbsync=new BBSyncMgmt("rhinoexposure");
    	bbsync.bbSynchSecurites(false);
    }
    
    public void syncNewContractSecuritiesWithBB() throws Exception{
    	BBSyncMgmt bbsync=new BBSyncMgmt("rhinoexposure");
    	bbsync.bbSynchContracts(true);
    }
    
    public void syncAllContractSecuritiesWithBB() throws Exception{
    	BBSyncMgmt bbsync=new BBSyncMgmt("rhinoexposure");
    	bbsync.bbSynchContracts(false);
    }

    public void setDuplicateCheck(boolean flag){
    	duplicateCheck=flag;
    }

    public void setCommodity(String comm) throws Exception{
        this.commodity=comm;
    }

    public void setSecurity(String comm) throws Exception{
        this.commodity=comm;
    }

    public void setFieldname(String field) throws Exception{
        this.tablename=field;
    }

    public void createNumericRecord(String name,double val,Date cdate) throws Exception{
    	log.debug("createRecord() called");
    	log.debug("createRecord() name:"+name
    			+" val:"+val+" cdate:"
    			+cdate);
    	//create a new record
    	Contract record=new Contract();
    	record.setName(name);
    	record.setCdate(cdate);
    	record.setValue(val);
    	// The table name is the resolved commodity and the resolved field name joined by an
    	// underscore.
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColName(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	// connectDB must come before connection(), which the write below relies on; closeDB ends
    	// the connection after the single write.
    	db.connectDB(this.db);
    	//no double entry check
    	Vector records=new Vector();
    	records.add(record);
    	db.addRecords(db.connection(), records);
    	db.closeDB();
    }

    public void updateNumericRecord(String name,double val,Date cdate) throws Exception{
    	log.debug("createRecord() called");
    	log.debug("createRecord() name:"+name
    			+" val:"+val+" cdate:"
    			+cdate);
    	//create the record to update
    	Contract record=new Contract();
    	record.setName(name);
    	record.setCdate(cdate);
    	record.setValue(val);
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColName(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	db.connectDB(this.db);
    	//no double entry check
    	Vector records=new Vector();
    	records.add(record);
    	// The record is built with the same name, date and value setters as for insert, and
    	// updateRecords is given that one record.
    	db.updateRecords(db.connection(), records);
    	db.closeDB();
    }

    public void createStringRecord(String name,String val,Date cdate) throws Exception{
    	
    	log.debug("createRecord() called");
    	log.debug("createRecord() name:"+name
    			+" val:"+val+" cdate:"
    			+cdate);
    	//create a new record
    	Strategy record=new Strategy();
    	record.setName(name);
    	record.setCdate(cdate);
    	record.setSvalue(val);
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColName(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	db.connectDB(this.db);
    	//no double entry check
    	Vector records=new Vector();
    	records.add(record);
    	db.addSValRecords(db.connection(), records);
    	db.closeDB();
    }

    public void updateStringRecord(String name,String val,Date cdate) throws Exception{
    	
    	log.debug("createRecord() called");
    	log.debug("createRecord() name:"+name
    			+" val:"+val+" cdate:"
    			+cdate);
    	//create the record to update
    	Strategy record=new Strategy();
    	record.setName(name);
    	record.setCdate(cdate);
    	record.setSvalue(val);
    	// Update and schema methods resolve commodity with resolvedColNameNoTrim, while the create
    	// methods use resolvedColName. Both forms must produce the same name, or writes and schema
    	// reach different tables.
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColNameNoTrim(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	db.connectDB(this.db);
    	//no double entry check
    	Vector records=new Vector();
    	records.add(record);
    	db.updateSValRecords(db.connection(), records);
    	db.closeDB();
    }

    public void createSchemaIfNotExist() throws Exception{
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColNameNoTrim(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	db.connectDB(this.db);
    	// The master table gets the raw, unresolved commodity and field name, before the numeric
    	// table is created with argument 8.
    	db.updateMasterTable(db.connection(), commodity, tablename);
    	db.createTable(db.connection(), 8);
    	db.closeDB();
    }

    public void createSValSchemaIfNotExist() throws Exception{
    	ContractDB db=new SuperDB().getContractDB(HistoricalData.resolvedColNameNoTrim(commodity)
    			+"_"+HistoricalData.resolvedColName(tablename),this.db);
    	db.connectDB(this.db);
    	db.updateMasterTable(db.connection(), commodity, tablename);
    	// Same order as createSchemaIfNotExist, but creates the string-valued table that
    	// createStringRecord and updateStringRecord write to.
    	db.createSValTable(db.connection(), 8);
    	db.closeDB();
    }
}
