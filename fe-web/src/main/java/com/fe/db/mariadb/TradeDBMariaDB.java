/*
 * Creates and queries the tblTrading trade table in MariaDB and assembles filter and position
 * queries as strings. The builders join commodity, contract, date, source and account filters into
 * a WHERE clause, quoting every literal through escapeLiteral. The clause from
 * getUniqueContractsWhereCondQuery is meant to be appended after the FROM in getUniqueContracts or
 * generateOpenPositionQuery. Table methods use the Connection their caller passes in.
 */
package com.fe.db.mariadb;

import com.fe.db.TradeDB;
import com.fe.db.mysql.MySQLDateQueryGen;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TradeDBMariaDB extends TradeDB
{

	public void createTable(Connection con) throws Exception 
	{
		// cdateonly and commodity are generated columns: the date part of cdate and the first two
		// characters of contract. Inserts never set them, and later queries group by day and
		// filter by commodity through them.
		StringBuffer sb	= new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS tblTrading ( ");
		sb.append(" cdate datetime NOT NULL, ");
		sb.append(" cdateonly date AS (cast(cdate as date)), ");
		sb.append(" qty numeric(18, 1) NOT NULL, ");
		sb.append(" contract varchar(50) NOT NULL, ");
		sb.append(" price numeric(20, 8) NOT NULL, ");
		sb.append(" account varchar(50) NOT NULL, ");
		sb.append(" reconciled tinyint NULL, ");
		sb.append(" source varchar(50), ");
		sb.append(" commodity varchar(2) AS (left(contract,(2))) ");
		sb.append(") ");
		
		
		Statement stmt = con.createStatement();
		stmt.execute(sb.toString());
		stmt.close();
	}
	
	public List getAllCommodities(Connection con) throws Exception
	{
		Vector rtn = new Vector();
		Statement stmt = con.createStatement();
		ResultSet records = stmt.executeQuery("SELECT distinct commodity FROM tblTrading");

		while(records.next())
			rtn.add(records.getString("commodity"));

		records.close();
		stmt.close();

		return rtn;		
	} 

	public List getAllUniqueAccounts(Connection con) throws Exception
	{
		Vector rtn = new Vector();
		Statement stmt = con.createStatement();
		ResultSet records = stmt.executeQuery("SELECT distinct account FROM tblTrading");

		while(records.next())
			rtn.add(records.getString("account"));

		records.close();
		stmt.close();

		return rtn;		

	}

	public List getUniqueContracts(Connection con, String wherecond) throws Exception
	{
		Vector rtn = new Vector();
		Statement stmt = con.createStatement();
		// wherecond is appended as is. It must be null, empty, or start with a WHERE, like the
		// clause from getUniqueContractsWhereCondQuery.
		ResultSet records = stmt.executeQuery(new StringBuilder("SELECT distinct contract FROM tblTrading ").append(wherecond != null ? wherecond:"").toString());		
		while(records.next())
			rtn.add(records.getString("contract"));
		records.close();
		stmt.close();

		return rtn;
	}

	/**
	 * Commodity and contract conditions are ORed, then ANDed with the date condition. Example:
	 * commodities [CL], contracts [CLZ4] and date condition D give " WHERE (\ncommodity='CL' OR
	 * \ncontract='CLZ4') AND (D)". With allcommodities true the commodity list is skipped, and
	 * with no conditions there is no WHERE.
	 */
	public String generateSQLXLQuery(String datequery,Vector<String> citems, Vector commdities, boolean allcommodities)
	{
		datequery = MySQLDateQueryGen.convertFromSQL(datequery);
		Vector<String> wherecond = new Vector();

		if(!allcommodities && commdities.size()>0) {
			for(Iterator iterator = commdities.iterator();iterator.hasNext();) {
				String com = (String)iterator.next();
				wherecond.add(new StringBuilder("commodity='").append(escapeLiteral(com)).append("'").toString());
			}
		}

		for(String con : citems) {			
			wherecond.add(new StringBuilder("contract='").append(escapeLiteral(con)).append("'").toString());
		}

		String query = "SELECT * FROM tblTrading ";
		String wcq = null;
		if(wherecond.size()>0) {

			for(String wc : wherecond) {
				if(wcq==null) {
					wcq = "\n"+wc;
				}
				else {
					wcq += " OR \n" + wc;
				}
			}
		}

		if(datequery!=null && !datequery.trim().equals("")) {
			if(wcq!=null) {
				wcq = " WHERE (" + wcq + ") AND (" + datequery.trim()+")";
			}
			else {
				wcq = " WHERE " + datequery.trim()+" ";
			}
		}
		else if(wcq!=null){
			wcq = " WHERE "+wcq+" ";
		}

		if(wcq!=null)
			query+=wcq;

		return query;
	}

	public String getUniqueContractsWhereCondQuery(String datequery,Vector<String> citems, Vector commdities, boolean allcommodities,String source, String account)
	{
		datequery = MySQLDateQueryGen.convertFromSQL(datequery);
		Vector<String> wherecond = new Vector();

		if(!allcommodities && commdities.size()>0) 
		{
			for(Iterator iterator = commdities.iterator();iterator.hasNext();) 
			{
				String com = (String)iterator.next();
				wherecond.add(new StringBuilder("commodity='").append(escapeLiteral(com)).append("'").toString());
			}
		}

		for(String con : citems) {			
			wherecond.add(new StringBuilder("contract='").append(escapeLiteral(con)).append("'").toString());
		}

		String wcq = null;
		if(wherecond.size()>0) {

			for(String wc : wherecond) {
				if(wcq==null) {
					wcq = "\n"+wc;
				}
				else {
					wcq += " OR \n" + wc;
				}
			}
		}

		if(datequery!=null && !datequery.trim().equals("")) {
			if(wcq!=null) {
				wcq = " WHERE (" + wcq + ") AND (" + datequery.trim()+")";
			}
			else {
				wcq = " WHERE " + datequery.trim()+" ";
			}
		}
		else if(wcq!=null){
			// Parentheses are needed here because source and account conditions may be ANDed on
			// afterwards. Without them, the AND would bind only to the last OR term.
			wcq = " WHERE ("+wcq+") ";
		}
		
		if(source!=null && !source.equals(""))
		{
			if(wcq!=null)
				wcq+="AND (source='"+escapeLiteral(source)+"') ";
			else
				wcq=" WHERE "+"(source='"+escapeLiteral(source)+"') ";
		}
		
		if(account!=null && !account.equals(""))
		{
			if(wcq!=null)
				wcq+="AND (account='"+escapeLiteral(account)+"') ";
			else
				wcq=" WHERE "+"(account='"+escapeLiteral(account)+"') ";
		}
		// Null when no filter applies, otherwise a clause beginning " WHERE ".
		return wcq;
	}
	

	/**
	 * Each contract column is a correlated subquery summing qty over every trade on or before the
	 * outer row's day. Example: CLZ4 trades of +5 on day 1 and -2 on day 3 give 5 and 3. A day
	 * before a contract's first trade gets NULL, since SUM over no rows is NULL.
	 */
	public String generateOpenPositionQuery(List<String> cons,String source, String account, String wcq) 
	{

		// one column per contract holding the running position up to each date
		String query = "select date_format(cdateonly, '%d %b %Y')"+" as Date ";

		for(String con : cons) 
		{
			
			String acc_filter = "";
			  if(account!=null && !account.equals(""))
				  acc_filter=" AND a.account='"+escapeLiteral(account)+"' ";
			
			
			// Source and account narrow only what each sum counts. The appended wcq only picks
			// which days appear as rows.
			if(source!=null && !source.equals(""))
			  query+=",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='" + escapeLiteral(con) + "' and a.source='"+escapeLiteral(source)+"' "+acc_filter+") "+" AS '" + escapeLiteral(con) + "'\n";
			else
			  query+=",(select sum(qty) from tblTrading as a where a.cdateonly<=b.cdateonly and a.contract='" + escapeLiteral(con) + "' "+acc_filter+")  AS '" + escapeLiteral(con) + "'\n";
			  
			
		}

		query+=" FROM tblTrading as b ";
		if(wcq!=null)
			query+=wcq;
		query+="  GROUP BY cdateonly ORDER BY cdateonly ";

		return query;
	}

	/**
	 * Doubles backslashes and single quotes so the value fits inside a single-quoted SQL literal;
	 * for example, O'Neil becomes O''Neil. A null comes back as null.
	 */
	private static String escapeLiteral(String value)
	{
		if(value==null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
