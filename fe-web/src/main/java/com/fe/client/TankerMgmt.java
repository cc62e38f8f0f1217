/*
 * Serves tanker data to the web client. Contract generation and field-table lookups use the
 * database name of a HistoricalTankerData built around this manager, and the two import methods
 * run the current or historical tanker migration after confirming that source files exist.
 * Failures are passed to ClientErrorMgmt.reportError with the call's inputs and rethrown.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentTankerData;
import com.fe.migrate.historical.HistoricalTankerData;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TankerMgmt extends MigrationMgmt{
	
	private Logger log = Logger.getLogger(TankerMgmt.class);
	
	
	/**
	 * generates all the security with the given fieldtable
	 * @param fieldtable
	 */
	public String genTankerContracts( String fieldtable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString ) throws Exception{
		try{
			// Only the all-commodities branch uses dateQuery, commodities and commString; the
			// other branch builds contracts from the fieldtable alone.
			return allCommoditiesSelected ? generateAllContracts(new HistoricalTankerData(this).getDB(), fieldtable, dateQuery,commodities,commString) : generateContracts(new HistoricalTankerData(this).getDB(), fieldtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"fieldtable:"+fieldtable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);		
			throw e;
		}		
	}
		
	
	public boolean importTankerCurrentData() throws Exception {
		CurrentTankerData cd = new CurrentTankerData(this);
		try{
			// No source files means failure, so a call either returns true after processing or
			// throws.
			if(cd.getFiles().length<=0)throw new Exception("Importing Current data failed. No source files found!");
			cd.startProcess();			
			return true;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,null);					
			throw e;
		}
	}
	

	public boolean importTankerHistoryData(boolean ignoreDupCheck) throws Exception{
		// Inverted so that passing true turns off the duplicate check.
		boolean duplicateCheck = !ignoreDupCheck;		 
		HistoricalTankerData hd = new HistoricalTankerData(this);
        try{
        	setMessageClientServe("Processing...");
        	if(hd.getFiles().length<=0)throw new Exception("Importing historical data failed. No source files found!");
        	setMessageClientServe("Processing...");
        	hd.startProcess(duplicateCheck);			
			return true;
		}catch(Exception e){
			e.printStackTrace();
			ClientErrorMgmt.reportError(e,"ignoreDupCheck:"+ignoreDupCheck);	
			throw e;
		}
	}
	
	
	public List getTankerFieldTables( String mtable ) throws Exception{
		try{
			return getFieldTables(new HistoricalTankerData(this).getDB(),mtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"mtable:"+mtable);		
			throw e;
		}		
	}
		
	
	
	/**
	 * The finally block closes the connection on both success and failure, after listFieldTables
	 * has produced the list.
	 */
	private List getFieldTables(String db,String mtable)throws Exception{
		UtilDB ub = new SuperDB().getUtilDB(db);
		try{
			ub.connectDB(db);
			List rtn = ub.listFieldTables(ub.connection(), mtable);
			return rtn;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"mtable:"+mtable);					
			throw e;
		}finally{
			ub.closeDB();
		}
	}
	
	
}
