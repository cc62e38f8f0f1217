/*
 * Stores dated numeric or string values per contract name in one SQL Server table named at
 * construction, and builds pivot queries over such tables. Write methods take a caller-owned
 * Connection and a Vector of Contract or Strategy items; the upsert variants probe each (cdate,
 * contract) pair with a SELECT and then either INSERT or UPDATE, while the add variants insert
 * without checking. Only the table made by createSValTable has the sval column that the SVal write
 * methods need. The generate methods only return SQL text: one MAX(CASE ...) column per contract,
 * with rows grouped by cdate, newest first.
 */
package com.fe.db.sqlserver;

import com.fe.data.Contract;
import com.fe.data.Strategy;
import com.fe.db.ContractDB;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ContractDBSQL extends ContractDB {
	/**
	 * Logger is keyed to the parent ContractDB class, so this subclass logs under the parent's
	 * category.
	 */
	private Logger log=Logger.getLogger(ContractDB.class);

    /**
     * Set once in the constructor and spliced into every statement; updateMasterTable records it
     * as commodity_field.
     */
    private String tablename=null;

    public ContractDBSQL(String tbname) {
		super();

    	this.tablename=tbname;
    }

    /* insert new contracts, update the value of contracts already stored for the same date */
    public void updateRecords(Connection con, Vector records) throws Exception {
        // All three statements are prepared once and reused for every record; only their
        // parameters change per iteration.
        PreparedStatement st=con.prepareStatement("INSERT into ["+tablename+"] (cdate,contract,val) VALUES(?,?,?) ");
		PreparedStatement st1=con.prepareStatement("SELECT cdate FROM ["+tablename+"] WHERE cdate=? AND contract=?");
		PreparedStatement st2=con.prepareStatement("UPDATE ["+tablename+"] SET val=? WHERE cdate=? AND contract=?");
		
		log.debug("records: size:"+records.size());
		for(Iterator i=records.iterator();i.hasNext();) {
			Contract contract=(Contract) i.next();
			log.debug("contract: date():"+contract.getCdate());
			// The same millisecond conversion to java.sql.Date is used for the lookup and for the
			// write, so the probed key matches the stored key.
			st1.setDate(1,new Date(contract.getCdate().getTime()));
			st1.setString(2,contract.getName());
			// An empty result means no row exists for this date and contract, so a row is
			// inserted; otherwise val of the matching rows is updated. If records holds the same
			// pair twice, the second one finds the row written by the first and overwrites it, so
			// the last value wins.
			if(!st1.executeQuery().next()) {
				st.setDate(1,new Date(contract.getCdate().getTime()));
				st.setString(2,contract.getName());
				st.setDouble(3,contract.getValue());
			
				st.executeUpdate();
			} else {
				//record exists
				st2.setDouble(1,contract.getValue());

				st2.setDate(2,new Date(contract.getCdate().getTime()));
				st2.setString(3,contract.getName());
				st2.executeUpdate();

			}
		}
		
		st1.close();
		st2.close();

		st.close();
    }

    /* insert the contracts without checking for existing records */
    public void addRecords(Connection con, Vector records) throws Exception {
		log.debug("records: size:"+records.size());

        // Nothing is checked before inserting, so calling this twice with the same records stores
        // duplicate rows for the same cdate and contract.
        PreparedStatement st=con.prepareStatement("INSERT into "+tablename+"(cdate,contract,val) VALUES(?,?,?) ");
		
		for(Iterator i=records.iterator();i.hasNext();) {
			Contract contract=(Contract) i.next();

			log.debug("contract: date():"+contract.getCdate());
			log.debug("contract: sqldbs():"+new Date(contract.getCdate().getTime()));
			log.debug("contract: this.tablename():"+tablename);
			st.setDate(1,new Date(contract.getCdate().getTime()));

			st.setString(2,contract.getName());
			st.setDouble(3,contract.getValue());

			st.executeUpdate();
		}
		
		st.close();
    }

    public void createTable(Connection con,int decimalpoint) throws Exception {
		// Because of IF NOT EXISTS, an existing table of this name is left unchanged, including
		// its val precision; decimalpoint only matters on first creation. Example: decimalpoint 4
		// gives val numeric(20,4).
		String query="IF NOT EXISTS (select * from sysobjects where id = object_id('"+tablename+"') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";
		
		query+="BEGIN ";
		query+="CREATE TABLE ["+tablename+"] ( ";
		query+="cdate datetime NOT NULL ,";		
		query+="contract varchar(50), ";
		query+="val numeric(20,"+decimalpoint+")  ";
		
		query+=") ";
		
		query+="END ";
		
		Statement st=con.createStatement();
		st.execute(query);
		
		st.close();
    }

    /**
     * Same guarded creation with a fixed numeric(18,2) val column and no sval column.
     */
    public void createTable(Connection con) throws Exception {
		String query="IF NOT EXISTS (select * from sysobjects where id = object_id('"+tablename+"') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";
		
		query+="BEGIN ";
		query+="CREATE TABLE ["+tablename+"] ( ";
		query+="cdate datetime NOT NULL ,";		
		query+="contract varchar(50), ";
		query+="val numeric(18,2)  ";
		
		query+=") ";
		
		query+="END ";
		
		Statement st=con.createStatement();
		st.execute(query);
		
		st.close();
    }

    /*update the table with string value */
    public void updateSValRecords(Connection con, Vector records) throws Exception {
		// Upsert for Strategy items, following the same probe-then-insert-or-update path as
		// updateRecords but also writing sval.
		PreparedStatement st=con.prepareStatement("INSERT into "+tablename+"(cdate,contract,val,sval) VALUES(?,?,?,?) ");
		PreparedStatement st1=con.prepareStatement("SELECT cdate FROM "+tablename+" WHERE cdate=? AND contract=?");
		PreparedStatement st2=con.prepareStatement("UPDATE "+tablename+" SET val=?,sval=? WHERE cdate=? AND contract=?");
		
		for(Iterator i=records.iterator();i.hasNext();) {
			Strategy contract=(Strategy) i.next();
			
			st1.setDate(1,new Date(contract.getCdate().getTime()));
			st1.setString(2,contract.getName());
			if(!st1.executeQuery().next()) {
				st.setDate(1,new Date(contract.getCdate().getTime()));
				st.setString(2,contract.getName());
				
				// When a string value is present, val is stored as NULL and sval carries the
				// value; otherwise val holds getValue() and sval receives the null from
				// getSvalue(). Each row thus carries one meaningful value, and checkSValueField
				// counts the numeric ones.
				if(contract.getSvalue()!=null) {
					st.setObject(3,null);
				} else {
					st.setDouble(3,contract.getValue());					
				}
				st.setString(4,contract.getSvalue());
			
				st.executeUpdate();
			} else {
				//record exists
				if(contract.getSvalue()!=null) {
					st2.setObject(1,null);
				} else {
					st2.setDouble(1,contract.getValue());					
				}
				st2.setString(2,contract.getSvalue());

				st2.setDate(3,new Date(contract.getCdate().getTime()));
				st2.setString(4,contract.getName());
				st2.executeUpdate();
				
			}
		}
		
		st1.close();
		st2.close();

		st.close();
    }

    //override the function for String additional strategy
    public void addSValRecords(Connection con, Vector records) throws Exception {
        // Only cdate, contract and sval are written, so val stays NULL under createSValTable's
        // definition; no existence check is made.
        PreparedStatement st=con.prepareStatement("INSERT into "+tablename+"(cdate,contract,sval) VALUES(?,?,?) ");
		
		for(Iterator i=records.iterator();i.hasNext();) {
			Strategy contract=(Strategy) i.next();
			
			st.setDate(1,new Date(contract.getCdate().getTime()));
			st.setString(2,contract.getName());
			st.setString(3,contract.getSvalue());
		
			st.executeUpdate();
		}
		
		st.close();
    }

    /**
     * Like createTable(con, decimalpoint) plus a varchar(50) sval column. If the table already
     * exists without sval, no column is added; checkSValueFieldTypeExist can detect that case.
     */
    public void createSValTable(Connection con,int decimalpoint) throws Exception {
		String query="IF NOT EXISTS (select * from sysobjects where id = object_id('"+tablename+"') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";
		
		query+="BEGIN ";
		query+="CREATE TABLE ["+tablename+"] ( ";
		query+="cdate datetime NOT NULL ,";		
		query+="contract varchar(50), ";
		query+="sval varchar(50), ";
		query+="val numeric(20,"+decimalpoint+")  ";
		
		query+=") ";
		

		query+="END ";
		
		Statement st=con.createStatement();
		st.execute(query);
		
		st.close();
    }

    /*count the records that have a numeric value */
    public int checkSValueField(Connection con) throws Exception
    {
		// Counts rows with a non-null val, which are the rows updateSValRecords wrote as numbers.
		// valcount starts at 1 and keeps that value only if the query returns no row.
		String query="select count(*) as cnum  from ["+tablename+"] where val is not null";
		
		Statement st=con.createStatement();
		ResultSet rs=st.executeQuery(query);
		int valcount=1;
		
		if(rs.next()) {
			valcount = rs.getInt("cnum");
		}
		
		rs.close();
		st.close();
		
		return valcount;
    }

    /*get the count # for the table, the parameter con is db connection */
    public int countRecords(Connection con) throws Exception
    {
		String query="select count(*) as cnum  from ["+tablename+"] ";
		
		Statement st=con.createStatement();
		ResultSet rs=st.executeQuery(query);
		int valcount=1;
		
		if(rs.next()) {
			valcount = rs.getInt("cnum");
		}
		
		rs.close();
		st.close();
		
		return valcount;
    }

    /*check if string value field exists in the data table*/
    public boolean checkSValueFieldTypeExist(Connection con) throws Exception
    {
    	// Matches by bare table name across all schemas of the current database, so a same-named
    	// table in another schema that has sval also yields true.
    	String query="SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"+tablename+"' AND COLUMN_NAME = 'sval'";
		
		Statement st=con.createStatement();
		ResultSet rs=st.executeQuery(query);
		boolean exist=false;
		
		if(rs.next()) {
			exist = true;
		}
		
		rs.close();
		st.close();
		
		return exist;
    }

	public  List getContractTitles(Connection con) throws Exception {
		Vector rtn=new Vector();
		
		Statement st=con.createStatement();
		// There is no ORDER BY, so the order of the returned names is whatever the server
		// produces.
		ResultSet rs=st.executeQuery("SELECT distinct contract FROM "+tablename);
		while(rs.next()) {
			rtn.add(rs.getString("contract"));
		}
		
		rs.close();		
		st.close();
		
		return rtn;
	}
	
	public  List getContractTitles(Connection con,String datequery) throws Exception {
		Vector rtn=new Vector();
		
		Statement st=con.createStatement();
		// datequery is appended as raw WHERE text; null or empty returns the unfiltered list.
		ResultSet rs=st.executeQuery("SELECT distinct contract FROM "+tablename+(datequery!=null && !datequery.equals("")?("  WHERE "+datequery):""));
		while(rs.next()) {
			rtn.add(rs.getString("contract"));
		}
		
		rs.close();		
		st.close();
		
		return rtn;
	}

	public  void updateMasterTable(Connection con, String mtable,String fieldname) throws Exception
	{
		// Ensures asset_master exists, then adds a (mtable, tablename, fieldname) row unless a row
		// with the same commodity and commodity_field is already there. An existing row keeps its
		// old fieldname.
		String query="IF NOT EXISTS (select * from sysobjects where id = object_id('asset_master') and OBJECTPROPERTY(id, 'IsUserTable') = 1) ";
		
		query+="BEGIN ";
		query+="CREATE TABLE asset_master ( ";
		query+="commodity varchar(50) NOT NULL ,";		
		query+="commodity_field varchar(100), ";
		query+="commodity_fieldoriginal varchar(100) ";
		
		query+=") ";
		
		query+="END ";
		
		Statement st=con.createStatement();
		st.execute(query);
		
		st.close();

        PreparedStatement st1=con.prepareStatement("SELECT commodity FROM asset_master WHERE commodity=? AND commodity_field=?");
		PreparedStatement st2=con.prepareStatement("INSERT into asset_master(commodity,commodity_field,commodity_fieldoriginal) VALUES(?,?,?) ");
		
		st1.setString(1,mtable);
		st1.setString(2,tablename);

		if(!st1.executeQuery().next()) {
			st2.setString(1,mtable);
			st2.setString(2,tablename);
			st2.setString(3,fieldname);
			
			st2.executeUpdate();
		}
		
		st1.close();
		st2.close();
	}

	public String generateSQLXLQueryPlainQuery(String fieldtable, int nmonths,List contractTitleList)
	{
		String rtn="SELECT cdate ";
		
		for(Iterator it=contractTitleList.iterator();it.hasNext();) {
			String contract=(String) it.next();
			// For each cdate group, MAX picks that contract's val, or NULL if the date has none.
			// Single quotes are doubled for the literal and ] is doubled for the bracketed alias.
			// Example: contract a'b] gives contract='a''b]' and alias [a'b]]].
			rtn+=",\r\nMAX(CASE WHEN contract='"+quoteLiteral(contract)+"' THEN val END) AS ["+contract.replace("]","]]")+"] ";
		}
	
		//generate from part
		rtn+="\r\nFROM "+fieldtable;
		// Example: nmonths 3 gives DATEADD(m,-3,current_timestamp), which keeps the rows of the
		// last three months.
		rtn+=" WHERE cdate>=DATEADD(m,-"+nmonths+",current_timestamp) GROUP BY cdate ORDER BY cdate DESC";
		
		return rtn;
	}
	
    public String generateSQLXLQuery1Query(String fieldtable, String datequery, Vector<String> citems, List contractTitleList)
    {
		String rtn="SELECT cdate ";
		String contract;

		//generate field part
		for(Iterator it=contractTitleList.iterator();it.hasNext();) {
			contract=(String) it.next();
			// An empty citems keeps every contract; otherwise a contract is kept only if its
			// lowercased name is in citems, so citems must hold lowercase names. Example: citems
			// [gold] keeps both GOLD and Gold.
			if(citems.size()<1) {
				rtn+=",\r\nMAX(CASE WHEN contract='"+quoteLiteral(contract)+"' THEN val END) AS '"+quoteLiteral(contract)+"' ";
			} else if(citems.size()>0 && citems.contains(contract.toLowerCase())) {
				rtn+=",\r\nMAX(CASE WHEN contract='"+quoteLiteral(contract)+"' THEN val END) AS '"+quoteLiteral(contract)+"' ";
			}
		}
		
		
		//generate from part
		rtn+="\r\nFROM "+fieldtable+" ";
		
		rtn+=datequery!=null && !datequery.equals("")?("  WHERE "+datequery):"";
				
		rtn+=" GROUP BY cdate ORDER BY cdate DESC";
		
		return rtn;
    }

    public  String generateSQLXLQuery2Query(Vector<String> citems,
    		List<String> commtables,List<String> ct, Map<String, Vector> ct1,
    		String jointables,String valfield) throws Exception
    {
		String rtn="SELECT cdate ";
		int count;
		
		// With citems given, a name is kept only if ct contains it exactly as spelled in citems,
		// and it is uppercased only after that check. Example: citems [gold] needs gold in ct and
		// yields column 'GOLD'.
		if(citems.size()>0) {
			for(String sec:citems) {
		    	if(ct.contains(sec)) { //only securities found in the contract list
		    		rtn+=",\r\nMAX(CASE WHEN contract='"+quoteLiteral(sec.toUpperCase())+"' THEN "+valfield+" END) AS '"+quoteLiteral(sec.toUpperCase())+"' ";
		    	}
			}
		} else {
			//generate field part
			count=0;
			// Otherwise every contract listed in ct1 for each table in commtables becomes a
			// column; tables missing from the map are skipped.
			for(String ctabl:commtables) {
				Vector v=ct1.get(ctabl);
				if(v!=null) {
					count+=v.size();
					for(Iterator it=v.iterator();it.hasNext();) {
						String contract=(String) it.next();
						
						rtn+=",\r\nMAX(CASE WHEN contract='"+quoteLiteral(contract)+"' THEN "+valfield+" END) AS '"+quoteLiteral(contract)+"' ";
					}
				}
			}
			// The limit is checked only on this branch and only after the full column list is
			// built; exactly 4000 still passes.
			if(count>4000) {
				throw new Exception("Total # of Securities found "+count+", It supports only less than 4000 securities, please specify instead of selecting all");
			}
		}//else of if(citems.size()>0) {

		//jointables is the joined table expression used as the source
		rtn+="\r\nFROM ("+jointables+") as outertable";
		
				
		// Grouping by cdate collapses the joined rows to one row per date, and valfield names the
		// column each CASE reads.
		rtn+=" GROUP BY cdate ORDER BY cdate DESC";
		
		log.debug("generated query:"+rtn);

		return rtn;
    }//end of public  String generateSQLXLQuery2Query(

    /**
     * Doubles single quotes so a name can sit inside a T-SQL string literal; a null name throws
     * NullPointerException.
     */
    private static String quoteLiteral(String s)
    {
    	return s.replace("'", "''");
    }
}
