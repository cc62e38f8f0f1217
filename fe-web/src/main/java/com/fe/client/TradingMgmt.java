/*
 * Gives logged-in web users the trading commodity and account lists, and builds SQL text for trade
 * exports and open-position reports against the configured trading database. Both constructors
 * refuse to build the object unless the session attribute AdminMgmt.LOGGED_IN_ATTRIBUTE reads
 * true, ignoring case. The request comes from the constructor argument or, when none is given,
 * from the current DWR web context. Query builders first parse the free-text contract and
 * commodity strings into lower-case tokens.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.db.ConstructQueryDB;
import com.fe.db.TradeDB;
import com.fe.util.InputStringTokenParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class TradingMgmt{
		
	/**
	 * Read from Config each time a TradingMgmt is built. Instance field initialisers, including
	 * log below, run before either constructor body.
	 */
	private String dbname = Config.getString("db_trading_name");
	
	
	
	private HttpServletRequest request = null;
	
	
	public TradingMgmt( HttpServletRequest request) throws Exception {
		this.request = request;
		String usrat = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if( usrat==null || !usrat.equalsIgnoreCase("true") ){
			throw new Exception("You're not authorized to use this functionalities");
		}		
	}
	
	/**
	 * With no request stored, getRequest falls back to the DWR web context of the current call.
	 */
	public TradingMgmt() throws Exception {
		String usrat = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
		if( usrat==null || !usrat.equalsIgnoreCase("true") ){
			throw new Exception("You're not authorized to use this functionalities");
		}		
	}
	

	
	
	private Logger log = Logger.getLogger(TradingMgmt.class);	
	
	
	public List listAllCommodities() throws Exception{
		TradeDB tdb = TradeDB.getTradeDB();
		try{
			tdb.connectDB(dbname);
			List rtn = tdb.getAllCommodities(tdb.connection());
			tdb.closeDB();
			return rtn;
		}catch(Exception e){			
			// Any failure leads to one attempt to create the table. The original exception is
			// rethrown either way, so the caller sees a failure even when the table was just
			// created.
			tdb.closeDB();
			try{//create table here
				tdb.connectDB(dbname);
				tdb.createTable(tdb.connection());
				tdb.closeDB();
				ClientErrorMgmt.reportError(new Exception("tblTrading table doesn't exist")," Trading table created");
			}catch(Exception e1){
				tdb.closeDB();
				ClientErrorMgmt.reportError(e,null);
				throw e;
			}			
			throw e;
		}
	}
	
	public Map loadFirst() throws Exception {
		TradeDB tdb = TradeDB.getTradeDB();
        try{
        	// listAllCommodities opens and closes its own connection, so it must finish before
        	// this method connects for the accounts query; the finally block then closes that
        	// second connection.
        	List commodities = listAllCommodities();
			tdb.connectDB(dbname);
        	List accounts = tdb.getAllUniqueAccounts(tdb.connection());
			
        	TreeMap t = new TreeMap();
        	t.put("commodities", commodities);
        	t.put("accounts", accounts);
        	return t;
        }catch(Exception e){
        	ClientErrorMgmt.reportError(e,null);          
          throw e;
        }finally{
			tdb.closeDB();
        }  
	}
  	
  	
  	public String generateSQLXLQuery(String datequery,  String contracts, Vector commdities, String commString,boolean allcommodities){
		    
		Vector<String> citems = new InputStringTokenParser(contracts).parseFreeTextTokensLowerCase();
		TradeDB tdb = TradeDB.getTradeDB();
	    // When a commodity subset is chosen, tokens parsed from commString are appended to the
	    // caller's commdities Vector in place; with all commodities selected, commString is
	    // ignored.
	    if(!allcommodities){
	    	Vector<String> cm1 = new InputStringTokenParser(commString).parseFreeTextTokensLowerCase();  
	    	commdities.addAll(cm1);
	    }
	    
		// Only builds query text; no connection is opened here.
		return tdb.generateSQLXLQuery(datequery, citems, commdities,allcommodities);
	}
  	
  	
  	public String generateSQLXLQueryByMap(Map dobj, String contracts, Vector commdities, String commString,boolean allcommodities) throws Exception{
		String datequery = ConstructQueryDB.getConstructQueryDB().constructDateInputQuery(dobj);
		return generateSQLXLQuery(datequery, contracts, commdities, commString, allcommodities);
	}
  	
  	public String generateOpenPositionQuery(String datequery, String contracts, Vector commdities, String commString,boolean allcommodities, String source, String account) throws Exception{
  		
  		Vector<String> citems = new InputStringTokenParser(contracts).parseFreeTextTokensLowerCase();
	    if(!allcommodities){
	    	Vector<String> cm1 = new InputStringTokenParser(commString).parseFreeTextTokensLowerCase();  
	    	commdities.addAll(cm1);
	    }
	    
	    TradeDB tdb = TradeDB.getTradeDB();
	    
	    tdb.connectDB(dbname);	    
	    try{
		    // The where condition is built once and used twice: first to fetch the distinct
		    // contracts, then alongside them in the open-position query.
		    String wcq = tdb.getUniqueContractsWhereCondQuery(datequery, citems, commdities, allcommodities, source, account);
		    List<String> cons = tdb.getUniqueContracts(tdb.connection(), wcq);	    
		    String q2 = tdb.generateOpenPositionQuery(cons, source, account,wcq);	    
		    return q2;
	    }finally{
		    tdb.closeDB();
	    }
  	}
  	
  	public String generateOpenPositionQueryByMap(Map dobj, String contracts, Vector commdities, String commString,boolean allcommodities, String source, String account) throws Exception{
		String datequery = ConstructQueryDB.getConstructQueryDB().constructDateInputQuery(dobj);
		return generateOpenPositionQuery(datequery, contracts, commdities, commString, allcommodities, source, account);
	}
  	
  	private HttpServletRequest getRequest() throws Exception {
		// A stored request wins; otherwise the DWR context's request is used, and null is returned
		// when neither exists.
		return request==null && WebContextFactory.get()!=null ? WebContextFactory.get().getHttpServletRequest() : request;
	}
	
}
