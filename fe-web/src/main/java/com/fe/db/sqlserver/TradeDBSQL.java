/*
 * Creates the SQL Server trade table tblTrading, lists its distinct commodities, accounts and
 * contracts, and builds the text of trade queries. The builder methods only return strings and run
 * nothing. getUniqueContractsWhereCondQuery returns a WHERE clause, or null. That clause fits both
 * the wherecond argument of getUniqueContracts and the wcq argument of generateOpenPositionQuery.
 * Every user value is placed inside quotes through literal.
 */
package com.fe.db.sqlserver;

import com.fe.db.TradeDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TradeDBSQL extends TradeDB {
	
	/**
	 * Creates the table used to save the trade information if it does not exist yet
	 * @param con
	 * @throws Exception
	 */
	@Override
	public void createTable(Connection con) throws Exception{
		// The sysobjects check lets this run on every start: the CREATE runs only when no user
		// table of this name exists yet.
		String query="IF NOT EXISTS (select * from sysobjects where id = object_id('tblTrading') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";
		query+="BEGIN ";
		query+="CREATE TABLE tblTrading ( ";       
		query+=" cdate datetime NOT NULL, ";
		// A computed column that drops the time of day; the open position query groups and
		// compares on it.
		query+=" cdateonly AS (cast([cdate] as date)), ";
		query+=" qty numeric(18, 1) NOT NULL, ";
		query+=" contract varchar(50) NOT NULL, ";
		query+=" price numeric(20, 8) NOT NULL, ";
		query+=" account varchar(50) NOT NULL, ";
		query+=" reconciled bit NULL, ";
		query+=" source varchar(50), ";
		// Computed as the first two characters of contract, so contract "ABZ9" gives commodity
		// "AB".
		query+=" commodity  AS (left([contract],(2)))";
	    query+=") ";
	    query+="END ";   
		Statement st=con.createStatement();
		st.execute(query);		
		st.close();		
	}
	/**
     * Gets all the commodities found in the database
     * @param con a sql connection
     * @return a vector of strings
     * @throws Exception
     */
	@Override
	public List getAllCommodities(Connection con) throws Exception{
		// There is no ORDER BY, so the list comes back in whatever order the server returns the
		// DISTINCT rows.
		Vector rtn=new Vector();
		Statement st=con.createStatement();
		ResultSet rs=st.executeQuery("SELECT distinct commodity FROM tblTrading");
		while (rs.next()){
			rtn.add(rs.getString("commodity"));
		}		
		rs.close();
		st.close();
		return rtn;
	}
	/**
     * Gets all the unique accounts found in the database
     * @param con a sql connection
     * @return a vector of strings
     * @throws Exception
     */
	@Override
	public List getAllUniqueAccounts(Connection con) throws Exception{
		Vector rtn=new Vector();
		Statement st=con.createStatement();
		ResultSet rs=st.executeQuery("SELECT distinct account FROM tblTrading");		
		while (rs.next()){
			rtn.add(rs.getString("account"));
		}	
		rs.close();
		st.close();
		return rtn;
	}
	/**
     * Gets all the unique contracts found in the database
     * @param con a sql connection
     * @return a vector of strings
     * @throws Exception
     */
	@Override
	public List getUniqueContracts(Connection con,String wherecond) throws Exception{
		Vector rtn=new Vector();
		Statement st=con.createStatement();
		// wherecond is appended as given, so it must carry its own WHERE keyword; null gives every
		// contract.
		ResultSet rs=st.executeQuery("SELECT distinct contract FROM tblTrading "+(wherecond!=null?wherecond:""));				
		while (rs.next()){
			rtn.add(rs.getString("contract"));
		}
		rs.close();
		st.close();
		return rtn;
	}
	/**
     * Generate the query selecting all trades that match the given commodities, contracts and date condition
     * @param datequery
     * @param citems
     * @param commdities
     * @param allcommodities
     * @return the select query
     */
	@Override
	public String generateSQLXLQuery(String datequery,Vector<String> citems,Vector commdities,boolean allcommodities){
		//create where condition base on the user selection
		Vector<String> wherecond=new Vector<String>();
		// When allcommodities is true, the commodity list is ignored even if it is not empty.
		if (!allcommodities&&commdities.size()>0){
			Iterator i=commdities.iterator();
			while (i.hasNext()){
				wherecond.add("commodity='"+literal(i.next())+"'");
			}
		}		
		// citems must not be null, or the for-each throws NullPointerException; an empty vector
		// adds nothing.
		for (String con:citems){
			wherecond.add("contract='"+literal(con)+"'");			
		}		
		//generate the sql where condition query
		String query="SELECT * FROM tblTrading ";
		String wcq=null;
		if (wherecond.size()>0){
			for (String wc:wherecond){
				// All conditions are joined with OR, each on a new line: commodity AB plus
				// contract ABZ9 gives "\ncommodity='AB' OR \ncontract='ABZ9'".
				wcq=(wcq==null?("\n"+wc):(wcq+" OR \n"+wc));
			}
		}
		// A blank date condition counts as absent. A present one is trimmed and ANDed with the
		// parenthesised OR group, giving " WHERE (...) AND (date)".
		if (datequery!=null&&!datequery.trim().equals("")){
			if (wcq!=null){
				wcq=" WHERE ("+wcq+") "+"AND ("+datequery.trim()+")";
			}else{
				wcq=" WHERE "+datequery.trim()+" ";
			}
		}else{
			if (wcq!=null){
				// With no date condition the OR group is left without brackets here; nothing else
				// is appended after it in this method.
				wcq=" WHERE "+wcq+" ";
			}
		}
		if (wcq!=null){
			query+=wcq;
		}
		return query;
	}
	/**
	 * Whith where condition query of all unique contract that can be applied to other sql query. This method will only return where
	 * condition query of all unique trading contracts found in the database
	 * @param datequery
	 * @param citems
	 * @param commdities
	 * @param allcommodities
	 * @param source
	 * @param account
	 * @return
	 */
	@Override
	public String getUniqueContractsWhereCondQuery(String datequery,Vector<String> citems,Vector commdities,boolean allcommodities,String source,String account){
		//create where condition query based on the user selection
		Vector<String> wherecond=new Vector<String>();
		if (!allcommodities && commdities.size()>0){
			Iterator i=commdities.iterator();
			while (i.hasNext()){
				wherecond.add("commodity='"+literal(i.next())+"'");
			}
		}		
		for (String con:citems){
			wherecond.add("contract='"+literal(con)+"'");			
		}		
		//generate the sql where condition query
		String wcq=null;
		if (wherecond.size()>0){
			for (String wc:wherecond){
				wcq=(wcq==null?("\n"+wc):(wcq+" OR \n"+wc));
			}
		}
		if (datequery!=null&&!datequery.trim().equals("")){
			if (wcq!=null){
				wcq=" WHERE ("+wcq+") "+"AND ("+datequery.trim()+")";
			}else{
				wcq=" WHERE "+datequery.trim()+" ";
			}
		}else{
			if (wcq!=null){
				// The brackets keep the OR group together, so the source and account clauses added
				// below apply to every commodity and contract choice.
				wcq=" WHERE ("+wcq+") ";
			}
		}		
		// source and account are each added with AND when they are not empty. The WHERE keyword is
		// supplied by whichever clause comes first.
		if (source!=null&&!source.equals("")){
			if (wcq!=null){
				wcq+="AND (source='"+literal(source)+"') ";				
			}else{
				wcq=" WHERE (source='"+literal(source)+"') ";
			}
		}
		if (account!=null&&!account.equals("")){
			if (wcq!=null){
				wcq+="AND (account='"+literal(account)+"') ";
			}else{
				wcq=" WHERE (account='"+literal(account)+"') ";
			}
		}		
		// Null means nothing was selected; generateOpenPositionQuery treats null as no filter.
		return wcq;
	}
	
	/**
	 * General the query to retried the open position data 
	 * @param cons
	 * @param source
	 * @param account
	 * @param wcq
	 */
	@Override
	public String generateOpenPositionQuery(List<String> cons,String source, String account,String wcq){
		// The first output column is cdateonly converted to varchar and named Date.
		String q2="select convert(varchar, cdateonly , 106) as Date ";
		// Each contract adds a correlated subquery summing qty over all its trades on or before
		// the row's date, which gives a running position. Trades of +5 on day 1 and -2 on day 2
		// give 5 and then 3.
		for (String con:cons){
			String acc_filter="";
			if (account!=null && !account.equals("")){
				acc_filter=" AND a.account='"+literal(account)+"' ";				
			}
			if (source!=null&&!source.equals("")){
				q2+=",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='"+literal(con)+"' "+
				"and a.source='"+literal(source)+"' "+
				acc_filter+
				")  AS '"+literal(con)+"'\n";
			}else{
				q2+=",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='"+literal(con)+"' "+
				acc_filter+
				")  AS '"+literal(con)+"'\n";
			}
		}		    		
		// GROUP BY cdateonly gives one row per date found among rows matching wcq, sorted by date.
		// wcq filters only the outer rows b, not the sums.
		q2+=" FROM tblTrading as b "+
		(wcq!=null?wcq:"")+"  GROUP BY cdateonly ORDER BY cdateonly ";
		return q2;
	}

	/**
	 * Doubles single quotes so that O'Neil becomes O''Neil inside a quoted literal; a null value
	 * becomes the text "null".
	 */
	private static String literal(Object value){
		return String.valueOf(value).replace("'", "''");
	}
}
