/*
 * Serves strategy allocation and strategy indicator data to the web client by pairing each public
 * operation with one of two data sources: every method builds a migration object around this
 * manager and either uses its database name or runs its import. dailyData and getFieldTables open
 * a UtilDB for that name, run one query and close it. Imports check that source files exist before
 * processing. dailyData turns a per-field, per-security query result into an HSSF spreadsheet,
 * keeps it in the HTTP session and returns only the session key. Public methods pass failures to
 * ClientErrorMgmt.reportError with the call's inputs and then rethrow.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentStrgyAllocationData;
import com.fe.migrate.current.CurrentStrgyIndicatorData;
import com.fe.migrate.historical.HistoricalStrgyAllocationData;
import com.fe.migrate.historical.HistoricalStrgyIndicatorData;

import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StrategyMgmt extends MigrationMgmt{
	
	private Logger log = Logger.getLogger(StrategyMgmt.class);
	
	
	
	/**
	 * generates all the security with the given fieldtable
	 * @param fieldtable
	 */
	public String genAllocationContracts( String fieldtable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString) throws Exception{
		try{
			// With all commodities selected, the date query and commodity filters go to
			// generateAllContracts; otherwise only the database name and fieldtable are used, and
			// dateQuery, commodities and commString are ignored.
			return allCommoditiesSelected ? generateAllContracts(new HistoricalStrgyAllocationData(this).getDB(), fieldtable, dateQuery,commodities,commString) : generateContracts(new HistoricalStrgyAllocationData(this).getDB(), fieldtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"fieldtable:"+fieldtable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);		
			throw e;
		}		
	}

	
	public String genIndicatorContracts( String fieldtable, boolean allCommoditiesSelected, String dateQuery, Vector commodities, String commString) throws Exception{
		try{
			// Same branching as genAllocationContracts, but against the indicator data's database.
			return allCommoditiesSelected ? generateAllContracts(new HistoricalStrgyIndicatorData(this).getDB(), fieldtable, dateQuery,commodities,commString) : generateContracts(new HistoricalStrgyIndicatorData(this).getDB(), fieldtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"fieldtable:"+fieldtable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);		
			throw e;
		}		
	}
	
	public boolean importIndicatorCurrentData() throws Exception {
		CurrentStrgyIndicatorData cd = new CurrentStrgyIndicatorData(this);
		try{
			// An empty source-file list counts as a failure, so the method either returns true
			// after startProcess finishes or throws; it never returns false.
			if(cd.getFiles().length<=0)throw new Exception("Importing Current data failed. No source files found!");
			cd.startProcess();			
			return true;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,null);					
			throw e;
		}
	}
	
	
	public boolean importAllocationCurrentData() throws Exception {
		CurrentStrgyAllocationData cd = new CurrentStrgyAllocationData(this);
		try{
			if(cd.getFiles().length<=0)throw new Exception("Importing Current data failed. No source files found!");
			cd.startProcess();			
			return true;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,null);					
			throw e;
		}
	}


	public boolean importAllocationHistoryData(boolean ignoreDupCheck) throws Exception{
		// The flag is inverted: passing true skips the duplicate check during processing.
		boolean duplicateCheck = !ignoreDupCheck;
		HistoricalStrgyAllocationData hd = new HistoricalStrgyAllocationData(this);
        try{
        	setMessageClientServe("Processing...");
        	// The client status already reads Processing... when this check fails.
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

	public boolean importIndicatorHistoryData(boolean ignoreDupCheck) throws Exception{
		boolean duplicateCheck = !ignoreDupCheck;
		HistoricalStrgyIndicatorData hd = new HistoricalStrgyIndicatorData(this);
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

	public List getIndicatorFieldTables( String mtable ) throws Exception{
		try{
			// A failure is reported once by getFieldTables and again by this handler before it is
			// rethrown.
			return getFieldTables(new HistoricalStrgyIndicatorData(this).getDB(),mtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"mtable:"+mtable);		
			throw e;
		}		
	}
	
	
	public List getAllocationFieldTables( String mtable ) throws Exception{
		try{
			return getFieldTables(new HistoricalStrgyAllocationData(this).getDB(),mtable);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"mtable:"+mtable);		
			throw e;
		}		
	}
	
	public String dailyAllocationData( String date,String contractname,String datefomatted, String fields) throws Exception{
		try{
			return dailyData(new HistoricalStrgyAllocationData(this).getDB(),date,contractname,datefomatted,fields);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"date:"+date+"contractname:"+contractname+",datefomatted:"+datefomatted+",fields:"+fields);		
			throw e;
		}
	}
	
	public String dailyIndicatorData( String date,String contractname,String datefomatted, String fields) throws Exception{
		try{
			return dailyData(new HistoricalStrgyIndicatorData(this).getDB(),date,contractname,datefomatted,fields);
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"date:"+date+"contractname:"+contractname+",datefomatted:"+datefomatted+",fields:"+fields);		
			throw e;
		}
	}
	
	
	/**
	 * Returns a session key, not data. The query result t maps each field name to a row map whose
	 * keys are column labels of the form commodity|security. The finished workbook is stored in
	 * the caller's HTTP session under the returned key.
	 */
	protected String dailyData(String db, String date,String contractname,String datefomatted, String fields) throws Exception{
		UtilDB udb = new SuperDB().getUtilDB(db);
		udb.connectDB(db);
		TreeMap<String,TreeMap> t = udb.dailyStrategyData(udb.connection(), date,contractname,fields);
		udb.closeDB();
		// The connection is already closed here, so an empty result only raises No data found! and
		// builds no workbook.
		if(t.size()==0)throw new Exception("No data found!");
		
		Collection<TreeMap> data = t.values();
		Vector<String> cols = new Vector();
		// Columns are collected in first-seen order while walking rows in t's sorted key order, so
		// they are not globally sorted: rows a{x,z} and b{y} give x, z, y.
		for(TreeMap row:data){
			Collection<String> cs = row.keySet();
			for(String key:cs){
				if(!cols.contains(key)){
					cols.add(key);
				}
			}			
		}
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("worksheet1");
		short rowcount = 0;		
		//first add header data
		HSSFRow header1 = sheet.createRow(rowcount);
		HSSFCell c1 = header1.createCell((short)0);
		c1.setCellValue(datefomatted);
		rowcount++;
		
		HSSFRow header2 = sheet.createRow(rowcount);		
		// Column 2 of both header rows carries the row labels; columns 0 and 1 of row 1 stay
		// empty.
		HSSFCell datecella = header1.createCell((short)2);
		HSSFCell datecellb = header2.createCell((short)2);
		
		datecella.setCellValue("Commodity");
		datecellb.setCellValue("Security");
		
		// Each column label is split on | into commodity (row 0) and security (row 1), starting at
		// sheet column 3. A label such as corn|CN puts corn over CN, while a label without exactly
		// two parts leaves both cells empty.
		for(int i=0;i<cols.size();i++){
			HSSFCell datecell1 = header1.createCell((short)(i+3));
			HSSFCell datecell2 = header2.createCell((short)(i+3));
			StringTokenizer st = new StringTokenizer(cols.get(i),"|");
			if(st.countTokens()==2){
				String com1 = st.nextToken();
				String cont = st.nextToken();
				datecell1.setCellValue(com1);
				datecell2.setCellValue(cont);				
			}
		}			
		rowcount++;
		// Row 2 carries only the Fields label; data rows start at row 3.
		HSSFRow emtyrow = sheet.createRow(rowcount);
		HSSFCell c2 = emtyrow.createCell((short)0);
		c2.setCellValue("Fields");
		
		
		for(String key:t.keySet()){
			rowcount++;
			HSSFRow datarow = sheet.createRow(rowcount);
			HSSFCell fieldcell = datarow.createCell((short)0);
			fieldcell.setCellValue(key);
			TreeMap rdata = t.get(key);
			for(Object rkey:rdata.keySet()){
				// Every key of a row was added to cols above, so idx is never -1 and the value
				// lands under its own header at idx+3.
				int idx = cols.indexOf(rkey);
				HSSFCell datecell2 = datarow.createCell((short)(idx+3));
				// A null value leaves the cell empty; a Number is written as a double so the sheet
				// holds it as numeric, and anything else is written as its toString text.
				if(rdata.get(rkey)!=null){
					if(rdata.get(rkey) instanceof Number){
						datecell2.setCellValue(((Number)rdata.get(rkey)).doubleValue());
					}else{
						datecell2.setCellValue(rdata.get(rkey).toString());					
					}
				}
			}			
		}
				
		HttpSession session =getRequest().getSession();
		String randomid = "XLID_"+Math.random();
		session.setAttribute(randomid, wb);
		
		return randomid;
	}
	
	
	/**
	 * Opens a UtilDB for the given database name, lists the field tables for mtable and closes the
	 * connection before returning the list.
	 */
	private List getFieldTables(String db,String mtable)throws Exception{
		try{
			UtilDB ub = new SuperDB().getUtilDB(db);
			ub.connectDB(db);
			List rtn = ub.listFieldTables(ub.connection(), mtable);
			ub.closeDB();
			return rtn;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e,"mtable:"+mtable);					
			throw e;
		}
	}
	
	
	
	
	
}
