/*
 * Serves reference-data reads and edits to the web client: commodity and contract details, field
 * mappings for contracts and securities, and flexi fields attached to table rows. Nearly every
 * public method gets a DB helper from a static factory, connects to the single database name read
 * from configuration, runs one or more calls, closes the helper and returns a map or vector for
 * the client. Methods that change mappings or flexi fields re-read the data afterwards, so the
 * client gets the new state in the same reply. Saving flexi data for three table names also
 * reindexes that row in Lucene. Failures are passed to ClientErrorMgmt and rethrown.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.data.CommodityInfo;
import com.fe.data.FlexiField;
import com.fe.db.BBSyncDB;
import com.fe.db.FlexiFieldDB;
import com.fe.db.ReferenceDB;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.TickerIndexRecord;
import com.fe.lucene.TokenCollectorFactory;
import com.fe.util.BeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class ReferenceMgmt {
	
	/**
	 * Set only by the request-taking constructor; when it stays null, getRequest falls back to the
	 * DWR web context.
	 */
	private HttpServletRequest request = null;
	
	/**
	 * Reads the logged-in session flag through getRequest, so the supplied request is stored
	 * first.
	 */
	public ReferenceMgmt(HttpServletRequest req) throws Exception {
		this.request = req;
		String logstring = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if(logstring != null){
			boolean loggedIn = logstring.equalsIgnoreCase("true");
		}
	}

	/**
	 * With no stored request the session comes from the DWR context, so this form needs a DWR call
	 * in progress; with no context getRequest returns null and getSession throws a
	 * NullPointerException.
	 */
	public ReferenceMgmt() throws Exception {
		String logstring = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if(logstring != null){
			boolean loggedIn = logstring.equalsIgnoreCase("true");
		}
	}
	
	private Logger log = Logger.getLogger(ReferenceMgmt.class);
		
	public Map getCommodities() throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			Map rtn = refdb.getComContracts();
			refdb.closeDB();
			return rtn;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * Read once when the class loads and shared by all instances; both getDBName and the
	 * flexi-field methods use this value.
	 */
	private static String dbname = Config.getString("db_bbsync_name");
	
	public static String getDBName() { return dbname; }

	public Vector listAllMapping() throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			Vector fields = refdb.getFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	public Vector listAllSecMapping() throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			Vector fields = refdb.getSecFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * Returns the contract mapping list as it stands after the delete, so the client can redraw
	 * without a second call.
	 */
	public Vector deleteMapping(int id) throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			refdb.deleteFieldMapping(id);
			Vector fields = refdb.getFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * Same as deleteMapping but against the security mapping table; the refreshed list is the
	 * security one.
	 */
	public Vector deleteSecMapping(int id) throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			refdb.deleteSecFieldMapping(id);
			Vector fields = refdb.getSecFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * Adds one database-field to feed-field pair and returns the whole refreshed contract mapping
	 * list.
	 */
	public Vector addMapping(String dbfield, String bbfield) throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			refdb.addFieldMapping(dbfield, bbfield);
			Vector fields = refdb.getFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	public Vector addSecMapping(String dbfield, String bbfield) throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			refdb.addSecFieldMapping(dbfield, bbfield);
			Vector fields = refdb.getSecFieldMapping();
			refdb.closeDB();
			return fields;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}

	/**
	 * The client sends a plain property map, and BeanUtil copies its entries onto a new
	 * CommodityInfo before the update; returns true only when no exception was thrown.
	 */
	@SuppressWarnings("unchecked")
	public boolean updateCommodityInfo(Map cinfo) throws Exception {
		try {
			CommodityInfo cinfo1 = new CommodityInfo();
			BeanUtil beanUtil = new BeanUtil();
			beanUtil.convertPropertiesToBean(cinfo, cinfo1);
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			refdb.updateCommodity(cinfo1);
			refdb.closeDB();
			return true;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			e.printStackTrace();
			throw e;
		}
	}

	public Map getCommodityInfo(String comm) throws Exception {
		try {
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			Map cinfo = refdb.getCommodityInfo(comm);
			refdb.closeDB();
			// An unknown commodity yields a map holding just the "commodity" key, so the client
			// gets a blank record for that name rather than null.
			if (cinfo == null) {
				cinfo = new TreeMap();
				cinfo.put("commodity", comm);
			}
			log.error("getCommodityInfo() called");
			return cinfo;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * After the schedule entry is removed, the refreshed view is always built in contract mode
	 * (isContract true), never security mode.
	 */
	public Map removeScheduleTicker(int bbsyncid, String contract) throws Exception {
		try {
			BBSyncDB syndb = BBSyncDB.getBBSyncDB();
			syndb.connectDB(getDBName());
			syndb.removeScheduleTicker(bbsyncid, contract);
			syndb.closeDB();
			
			boolean contractflag = true;
			return getTickerBBInfo(contract, contractflag);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}

	/**
	 * Returns a TreeMap with "contract" holding the contract or security record and
	 * "contract_fields" holding its field list; isContract chooses which pair of ReferenceDB
	 * lookups fills them.
	 */
	public Map getTickerBBInfo(String contract, boolean isContract) throws Exception {
		try {
			Vector cfields = null;
			TreeMap rtn = new TreeMap();
			ReferenceDB refdb = ReferenceDB.getReferenceDB();
			refdb.connectDB(getDBName());
			
			BBSyncDB syndb = BBSyncDB.getBBSyncDB();
			syndb.connectDB(getDBName());
			Map contobj =null;
			if(isContract){
				cfields = refdb.getContractBBInfo(contract);
				contobj = refdb.getContractInfo(contract);
				
			}else{
				cfields = refdb.getSecurityBBInfo(contract);
				 contobj = refdb.getSecurityInfo(contract);
			}
			
			log.debug("cfield:" + cfields);
			
			rtn.put("contract", contobj);
			rtn.put("contract_fields", cfields);
			
			syndb.closeDB();
			refdb.closeDB();
			return rtn;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}

	public void getBBSyncInfo4Contract(String contract) throws Exception {
	
	}
	
	/**
	 * Prefers the request given to the constructor; otherwise takes the current DWR request, or
	 * null when neither is present.
	 */
	private HttpServletRequest getRequest() throws Exception {
		return (request == null && WebContextFactory.get() != null) ? WebContextFactory.get().getHttpServletRequest() : request;
	}
	
	
	/**
	 * Result has "fields", the field definitions for the table, and "data", the stored values for
	 * the row where idfield equals idvalue.
	 */
	public Map getFlexiFieldData(String tablename, String idfield, String idvalue) throws Exception{
		try{
			 HashMap t = new HashMap();
			 FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
			 fldb.connectDB(dbname);
			 Map data = fldb.getFlexiFieldData(tablename, idfield, idvalue);
			 List fields = fldb.getFlexiFields(tablename);
			 t.put("fields", fields);
			 t.put("data", data);
			 fldb.closeDB();
			 return t;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	/**
	 * The array position becomes the stored order, so ids {42, 7, 15} give 42 order 0, 7 order 1
	 * and 15 order 2.
	 */
	public boolean updateFFieldOrder(long[] ids)throws Exception {
		try{
			 FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
			 fldb.connectDB(dbname);
			 for(int i =0; i<ids.length;i++){
				 fldb.updateFlexiFieldOrder(ids[i] , i);
			 }
			
			 fldb.closeDB();
			return true;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	
	/**
	 * Unlike the other methods, the close sits in finally, so the connection is closed even when
	 * the save or the reindex throws.
	 */
	public boolean saveFlexiFieldData(String tablename, String idfield, String idvalue, Map data) throws Exception{
		FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
		try{
			fldb.connectDB(dbname);
			fldb.saveFlexiFieldData(tablename, idfield, idvalue, data);
			// Table names are matched ignoring case, and each reindex runs only after its save
			// call has returned; any other table is saved without reindexing.
			if (tablename.equalsIgnoreCase("security_flexi_data")) {
				indexSecurity (idvalue);
			}
			if (tablename.equalsIgnoreCase("commodity_flexi_data")) {
				indexCommodity (idvalue);
			}
			if (tablename.equalsIgnoreCase("fundamental_flexi_data")) {
				indexFundamentalTicker(idvalue);
			}
			  return true;
		}catch(Exception e){
			e.printStackTrace();
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}finally{
			fldb.closeDB();
		}
	}
	
	/**
	 * The record carries only a table name and is used just to ask the factory for a token
	 * collector; with no collector, indexing is skipped without error.
	 */
	private void indexSecurity(String ticker) throws Exception {
		TickerIndexRecord tir = new TickerIndexRecord();
		tir.setTablename(LuceneCrawler.INDEX_TABLE_SECURITY);
		if (TokenCollectorFactory.getTokenCollector(tir) != null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_SECURITY);
			lc.index(ticker);
		}
	}

	/**
	 * Same check-then-index sequence as indexSecurity, using the commodity index table and the
	 * commodity key.
	 */
	private void indexCommodity(String commodity) throws Exception {
		TickerIndexRecord tir = new TickerIndexRecord();
		tir.setTablename(LuceneCrawler.INDEX_TABLE_COMMODITY);
		if (TokenCollectorFactory.getTokenCollector(tir) != null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_COMMODITY);
			lc.index(commodity);
		}
	}

	/**
	 * Same check-then-index sequence, using the fundamental ticker index table.
	 */
	private void indexFundamentalTicker(String ticker) throws Exception {
		TickerIndexRecord tir = new TickerIndexRecord();
		tir.setTablename(LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR);
		if (TokenCollectorFactory.getTokenCollector(tir) != null) {
			LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_FUNDAMENTAL_TICKR);
			lc.index(ticker);
		}
	}

	
	public Map addUpdateField(FlexiField ffield, String tablename, String idfield, String idvalue) throws Exception {
		try{
			FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
			fldb.connectDB(dbname);
			// An id above zero means an existing field to update; zero or a negative id adds a new
			// field.
			if(ffield.getId()>0){
				
				fldb.updateFlexiField(ffield.getId(),ffield);
			}else{
				fldb.addFlexiField(ffield);
			}
			HashMap t = new HashMap();
			Map data = fldb.getFlexiFieldData(tablename, idfield, idvalue);
			List fields = fldb.getFlexiFields(tablename);
			t.put("fields", fields);
			t.put("data", data);
			fldb.closeDB();
			return t;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}
	
	public Map deleteField(FlexiField ffield, String tablename, String idfield, String idvalue) throws Exception {
		try{
			FlexiFieldDB fldb = FlexiFieldDB.getFlexiFieldDB();
			fldb.connectDB(dbname);
			// A field with id zero or less is not deleted, but the current fields and data are
			// still returned.
			if(ffield.getId()>0){
				fldb.deleteFlexiField(ffield.getId());
			}
			HashMap t = new HashMap();
			Map data = fldb.getFlexiFieldData(tablename, idfield, idvalue);
			List fields = fldb.getFlexiFields(tablename);
			t.put("fields", fields);
			t.put("data", data);
			fldb.closeDB();
			return t;
		}catch(Exception e){
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
		
	}
}
