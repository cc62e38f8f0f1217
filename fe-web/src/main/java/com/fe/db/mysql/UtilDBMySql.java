/*
 * Implements the MySQL side of UtilDB over a catalog table, asset_master, whose rows link a
 * commodity and a field name (commodity_fieldoriginal) to a per-field data table
 * (commodity_field). Those data tables hold rows with cdate, contract and a numeric val or a text
 * sval. Most methods follow one of three paths: read the catalog alone, resolve a data table
 * through it and then query that table, or build SQL text from catalog rows and run that text in a
 * second query. Every method works on the caller's Connection and never commits or closes it, so
 * transaction behaviour is left to the caller. Two small side tables, saved_charts and asset_sync,
 * are created on first write.
 */
package com.fe.db.mysql;

import com.fe.ValueObject;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalMarketData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.log4j.Logger;

public class UtilDBMySql extends UtilDB{
	/**
	 * The logger is keyed to the UtilDB class, so this subclass logs under the parent's category
	 * rather than its own.
	 */
	private Logger log = Logger.getLogger( UtilDB.class );
	/**
	 * Returns every distinct commodity name in alphabetical order. When asset_master does not
	 * exist in the schema named by getDb(), it returns an empty list rather than failing.
	 */
	public List listCommodities(Connection con) throws Exception{
		Statement st = con.createStatement();				
		// Checks information_schema for the catalog table first, so that a fresh schema yields an
		// empty result instead of an SQL error.
		String query = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"+this.getDb()+"' AND table_name = 'asset_master'";
		ResultSet rs = st.executeQuery(query);
		Vector rtn = new Vector();
		if(rs.next() && rs.getInt(1)>0){
			Statement st1 = con.createStatement();
			ResultSet rs1 = st1.executeQuery("Select distinct commodity from asset_master ORDER BY commodity");
			while(rs1.next()){
					rtn.add(rs1.getString("commodity"));	
			}
			st1.close();rs1.close();
		}
		rs.close();
		st.close();return rtn;
	}	
	
	/**
	 * Works like listCommodities but keeps only commodities whose first character is in filter.
	 * The filter text is spliced straight into the IN list, so it must already be a
	 * comma-separated list of quoted characters; for example 'A','B' produces IN ('A','B').
	 */
	public List listCommoditiesWithFilter(Connection con,String filter) throws Exception{
		Statement st = con.createStatement();				
		String query = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"+this.getDb()+"' AND table_name = 'asset_master'";
		ResultSet rs = st.executeQuery(query);
		Vector rtn = new Vector();
		if(rs.next() && rs.getInt(1)>0){
			Statement st1 = con.createStatement();
			ResultSet rs1 = st1.executeQuery("Select distinct commodity from asset_master where SUBSTRING (commodity , 1, 1) in ("+filter+") ORDER BY commodity");
			while(rs1.next()){
					rtn.add(rs1.getString("commodity"));	
			}
			st1.close();rs1.close();
		}
		rs.close();
		st.close();return rtn;
	}	
	/**
	 * Returns the distinct uppercased first letters of all commodity names, sorted, or an empty
	 * list when asset_master is absent.
	 */
	public List listCommoditiesFirstLetters(Connection con) throws Exception{
		Statement st = con.createStatement();				
		String query = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"+this.getDb()+"' AND table_name = 'asset_master'";
		ResultSet rs = st.executeQuery(query);
		Vector rtn = new Vector();
		if(rs.next() && rs.getInt(1)>0){
			Statement st1 = con.createStatement();
			ResultSet rs1 = st1.executeQuery("select distinct(SUBSTRING(UPPER(commodity) , 1, 1)) as l  from asset_master ORDER BY l");
			while(rs1.next()){
					rtn.add(rs1.getString("l"));	
			}
			st1.close();rs1.close();
		}
		rs.close();
		st.close();return rtn;
	}
		/**
		 * Returns the distinct field names across all commodities, in no set order, or an empty
		 * list when asset_master is absent.
		 */
		public List uniqueFields(Connection con) throws Exception{
			Vector rtn = new Vector();
			Statement 	st = con.createStatement();
			String query = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '"+this.getDb()+"' AND table_name = 'asset_master'";
			ResultSet rs = st.executeQuery(query);			
			if(rs.next() && rs.getInt(1)>0){
				Statement st1 = con.createStatement();
				ResultSet rs1 = st1.executeQuery("select distinct commodity_fieldoriginal as field from asset_master");
				while(rs1.next()){
					rtn.add(rs1.getString("field"));
				}
				st1.close();rs1.close();
			}
			st.close();rs.close();
			return rtn;
		}		
		/**
		 * Given one data-table name, looks up its field name and returns every data table, across
		 * all commodities, that carries the same field name. An unknown table name makes the
		 * subquery yield NULL, the comparison never matches, and the list comes back empty.
		 */
		public List<String> listAllTables4Commodity(Connection con,String fieldtype) throws Exception{
			Vector<String> rtn = new Vector();
			// LIMIT 1 keeps the scalar subquery to a single value even if several catalog rows
			// share the given commodity_field.
			PreparedStatement st1 = con.prepareStatement("select * from asset_master	 where commodity_fieldoriginal=(select commodity_fieldoriginal from asset_master  where commodity_field=? LIMIT 1)");
			st1.setString(1,fieldtype);
			ResultSet rs1 = st1.executeQuery();
			while(rs1.next()){
				rtn.add(rs1.getString("commodity_field"));	
			}
			st1.close();rs1.close();
			return rtn;
		}
		/**
		 * Both arguments are spliced into IN lists as they are, so each must be a comma-separated
		 * list of quoted values. Each catalog row comes back as a map keyed by column name.
		 */
		public List<Map> listAllTables4Fields(Connection con,String field_arr,String commodity_arr) throws Exception{
			Vector<Map> rtn = new Vector();
			Statement st1 = con.createStatement();			
			ResultSet rs1 = st1.executeQuery("select * from asset_master where commodity_fieldoriginal IN ("+field_arr+") AND commodity IN ("+ commodity_arr+ ")");
			while(rs1.next()){
				rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs1));	
			}
			st1.close();rs1.close();
			return rtn;
		}
		/**
		 * Orphaned rows are catalog entries whose commodity_field names no table in the current
		 * schema. The inner query limits information_schema to names that appear in the catalog.
		 */
		public List<Map> listAllOrphanedAssets(Connection con) throws Exception{					
			Vector<Map> rtn = new Vector();
			Statement st1 = con.createStatement();			
			ResultSet rs1 = st1.executeQuery("select * from asset_master where commodity_field not in(select table_name from information_schema.tables where table_name in (select commodity_field from asset_master) and table_schema = '"+this.getDb()+"')");
			while(rs1.next()){
				rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs1));	
			}
			st1.close();rs1.close();
			return rtn;
		}
		/**
		 * Deletes the same rows that listAllOrphanedAssets reports, using the same schema test.
		 */
		public void removeAllOrphanedAssets(Connection con) throws Exception{					
			Vector rtn = new Vector();
			Statement st1 = con.createStatement();			
			st1.executeUpdate("delete from asset_master WHERE commodity_field IN (select commodity_field from asset_master where commodity_field not in(select table_name from information_schema.tables where table_name in (select commodity_field from asset_master) and table_schema = '"+this.getDb()+"'))");
			st1.close();
		}		
		
		/**
		 * Runs the lookup from listAllTables4Commodity once per commodity, reusing one prepared
		 * statement. The results are concatenated in the order of the commodities argument, and a
		 * commodity with no match adds nothing.
		 */
		public List<String> listAllTables4Commodities(Connection con,String fieldtype,Vector<String> commodities) throws Exception{
			Vector<String> rtn = new Vector();
			PreparedStatement ps = con.prepareStatement("select * from asset_master WHERE commodity_fieldoriginal=(select commodity_fieldoriginal from asset_master WHERE commodity_field=? LIMIT 1) AND commodity=?");
			
			ResultSet rs1;
			for (String comms:commodities)
			{
				// Both parameters are rebound on every pass because the statement is re-executed
				// for each commodity.
				ps.setString(1,fieldtype);
				ps.setString(2,comms);				
				rs1 = ps.executeQuery();
				while(rs1.next()){				
					rtn.add(rs1.getString("commodity_field"));	
				}
				rs1.close();
			}
			ps.close();			
			return rtn;
		}
		/**
		 * Single-commodity form of listAllTables4Commodities. It returns the first matching table
		 * name, or an empty string (not null) when nothing matches.
		 */
		public String listAllTable4Commodity(Connection con,String fieldtype,String commodity) throws Exception{
			String rtn = "";
			PreparedStatement ps = con.prepareStatement("select * from asset_master WHERE commodity_fieldoriginal=(select commodity_fieldoriginal from asset_master WHERE commodity_field=? LIMIT 1) AND commodity=?");
			
			ResultSet rs1;
			ps.setString(1,fieldtype);
			ps.setString(2,commodity);				
			rs1 = ps.executeQuery();
			if(rs1.next()){				
				rtn = rs1.getString("commodity_field");	
			}
			rs1.close();
			ps.close();			
			return rtn;
		}
		
		/**
		 * Returns the field name registered for a data table, or null when the table is not in the
		 * catalog; if several rows match, only the first is used.
		 */
		public String getFieldOriginal(Connection con,String tablename) throws Exception{
			Vector rtn = new Vector();
			PreparedStatement ps = con.prepareStatement("select commodity_fieldoriginal from asset_master WHERE commodity_field=?");			
			ResultSet rs1 ;
			ps.setString(1,tablename);			
			rs1 = ps.executeQuery();
			String fname=null;
			if(rs1.next()){				
				fname = rs1.getString("commodity_fieldoriginal");
			}
			rs1.close();
			ps.close();
			return fname;
		}
		
		
		/**
		 * Same lookups as listAllTables4Commodities, but each hit is paired with its commodity.
		 * The key is the commodity and the value is the data-table name, so the caller can tell
		 * which table belongs to which commodity.
		 */
		public Vector<ValueObject> listAllTables4Commodities2(Connection con,String fieldtype,Vector<String> commodities) throws Exception{
			Vector<ValueObject> rtn = new Vector();
			PreparedStatement ps = con.prepareStatement("select * from asset_master WHERE commodity_fieldoriginal=(select commodity_fieldoriginal from asset_master  WHERE commodity_field=? LIMIT 1) AND commodity=?");
			
			ResultSet rs1;
			ValueObject vo;
			for (String comms:commodities)
			{
				ps.setString(1,fieldtype);
				ps.setString(2,comms);				
				rs1 = ps.executeQuery();
				while(rs1.next()){		
					vo = new ValueObject();
					vo.setKey(comms);
					vo.setValue(rs1.getString("commodity_field"));
					rtn.add(vo);	
				}
				rs1.close();
			}
			ps.close();			
			return rtn;
		}
		/**
		 * jointables is used as a derived table and must produce contract and tbl_name columns.
		 * The result maps each tbl_name to the distinct contracts found for it, and the TreeMap
		 * keeps the table names sorted whatever order the rows arrive in.
		 */
		public TreeMap<String,Vector> listAllContractTitles(Connection con,String jointables) throws Exception{
			TreeMap<String,Vector> rtn = new TreeMap();
			Statement st1 = con.createStatement();						
			ResultSet rs1 = st1.executeQuery("Select distinct contract,tbl_name FROM ("+jointables+") as outertable ORDER BY tbl_name");
			while(rs1.next()){
					String tbl = rs1.getString("tbl_name");
					Vector v;
					// The first time a table name appears, an empty list is created and registered
					// for it; later rows append to that same list.
					if(rtn.get(tbl)==null){
						v = new Vector();
						rtn.put(tbl,v);	
					}else{
						v=rtn.get(tbl);
					}
					v.add(rs1.getString("contract"));
			}						
			st1.close();rs1.close();
			return rtn;
		}
		@Override
		public TreeMap<String, Vector> listAllContractTitles2(Connection con,String jointables) throws Exception{
			TreeMap<String,Vector> rtn = new TreeMap();
			Statement st1 = con.createStatement();						
			ResultSet rs1 = st1.executeQuery("Select distinct contract,tbl_name FROM ("+jointables+") as outertable ORDER BY tbl_name");
			while(rs1.next()){
					String tbl = rs1.getString("tbl_name");
					Vector v;
					if(rtn.get(tbl)==null){
						v = new Vector();
						rtn.put(tbl,v);	
					}else{
						v=rtn.get(tbl);
					}
					v.add(rs1.getString("contract"));
			}						
			st1.close();rs1.close();
			return rtn;
		}
		/**
		 * Flattens the contracts from jointables into one list of lowercased names. Distinct is
		 * applied before lowercasing, so names that differ only in case can appear more than once.
		 */
		public List<String> listAllContractTitles2LCase(Connection con,String jointables) throws Exception{
			Vector<String> rtn = new Vector();
			Statement st1 = con.createStatement();						
			ResultSet rs1 = st1.executeQuery("Select distinct contract FROM ("+jointables+") as outertable");
			while(rs1.next()){					
					rtn.add(rs1.getString("contract").toLowerCase());
			}						
			st1.close();rs1.close();
			return rtn;
		}
		@Override
		public boolean removeCommodityAndFields(Connection con, String commodity) throws Exception {
			
			PreparedStatement ps = con.prepareStatement("SELECT commodity_field FROM  asset_master WHERE commodity=?");
			ps.setString(1,commodity);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()){				
				String field = rs.getString("commodity_field");
				Statement st1 = con.createStatement();
				st1.execute("DROP TABLE  " + field);
				st1.close();
				String query = "DELETE FROM asset_master WHERE commodity_field=?";
				PreparedStatement st = con.prepareStatement(query);
				st.setString(1, field);
				st.execute();
				st.close();				
			}
			rs.close();ps.close();
			return true;
		}
		/**
		 * Rows come back newest first, each as a column-name map. The extra cdate1 column holds
		 * the date as day/month/year text, which is the form deleteRawData and updateRawData parse
		 * back into a date.
		 */
		public Vector getRawData(String datequery,Connection con,String tablename,String commodity) throws Exception{ 
			// The caller's date condition is rewritten by MySQLDateQueryGen before it is appended
			// after the contract filter.
			datequery = MySQLDateQueryGen.convertFromSQL(datequery);
			PreparedStatement ps = con.prepareStatement("SELECT *,DATE_FORMAT(cdate,'%d/%m/%Y') as cdate1 FROM  "  + tablename + " WHERE contract=? AND "+datequery+" ORDER BY CDATE DESC" );
			ps.setString(1,commodity);			
			ResultSet rs = ps.executeQuery();
			Vector rtn = new Vector();	
						
			while (rs.next()){
				rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs));
			}
			rs.close();ps.close();
			return rtn;									
		}		
		/**
		 * Returns one map per data table of the commodity, holding table_rows as rw and the field
		 * name. table_rows is MySQL's table statistic, which for some storage engines is an
		 * approximation rather than an exact count.
		 */
		public List getRecordCount4Commodity(Connection con,String commodity) throws Exception{
			String query = "SELECT   " +
			"table_rows as rw,"+
			"bb.commodity_fieldoriginal "+
			"FROM  INFORMATION_SCHEMA.TABLES  as aa\t"+
			"left outer join asset_master bb on aa.table_name=bb.commodity_field ";

			query +="WHERE TABLE_SCHEMA = ?  and bb.commodity=?";

			PreparedStatement ps = con.prepareStatement(query);			
			ps.setString(1,this.getDb());
			ps.setString(2,commodity);
			ResultSet rs = ps.executeQuery();
			Vector rtn = new Vector();
			while(rs.next()){
				rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs));
			}
			rs.close();ps.close();			
			return rtn;
		}	
		/**
		 * Works in two steps. The first query produces one SQL fragment per catalog row of the
		 * commodity, plus a leading header fragment. The fragments are then joined into one query
		 * that counts the rows for the contract in each field table.
		 */
		public List getRecordCount4Contracts(Connection con,String commodity,String contract) throws Exception{
			String query = "select 'select '+char(39)+char(39)+' as rw,'+char(39)+char(39)+' as field,'+char(39)+char(39)"+
							" union all "+
							"select 'UNION ALL select count(*) as rw,'+char(39)+commodity_fieldoriginal+char(39)+' as field,? from '+commodity_field+' where contract=? group by contract ' "+
							"from asset_master where commodity=?";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1, commodity);
			ResultSet rs = st.executeQuery();
			String query1="";
			int rows=0;
			// rows counts every fragment, including the header, which is needed to know how many
			// parameter pairs the joined query contains.
			while(rs.next()){
				query1 +="  "+rs.getString(1);
				rows++;
			}
			rs.close();st.close();
			Vector rtn = new Vector();
			if(!query1.equals("")){
				PreparedStatement ps1 = con.prepareStatement(query1);
				int idx=1;
				// Starts at 1 rather than 0 because the header fragment has no placeholders. Each
				// later fragment takes the commodity and then the contract, so with 3 fragments, 2
				// pairs are bound to parameters 1 to 4.
				for(int i=1;i<rows;i++){
					ps1.setString(idx++, commodity);
					ps1.setString(idx++, contract);
				}
				ResultSet rs1 = ps1.executeQuery();				
				while(rs1.next()){					
					rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs1));
				}
				rs1.close();ps1.close();
				return rtn;
			}			
			return rtn;
		}
		/**
		 * Resolves the data table from the commodity and field name, then returns a map with the
		 * table name under "tablename" and the row maps under "data". If the catalog has no such
		 * pair, the map is empty and has neither key.
		 */
		public Map getRawData2(String datequery,Connection con,String fieldname,String commodity) throws Exception{ 
			datequery = MySQLDateQueryGen.convertFromSQL(datequery);
			log.debug("commodity:"+commodity+" fieldanme:"+fieldname);
			TreeMap t = new TreeMap();
			Vector rtn = new Vector();
			PreparedStatement ps0 = con.prepareStatement("select * from asset_master WHERE commodity=? AND commodity_fieldoriginal=?");
			ps0.setString(1,commodity);
			ps0.setString(2,fieldname);
			ResultSet rs0 =ps0.executeQuery();
			if(rs0.next()){
				String fieldname_t = rs0.getString("commodity_field");
				PreparedStatement ps = con.prepareStatement("SELECT DATE_FORMAT(cdate,'%d/%m/%Y') as cdate1,  * FROM  "  + fieldname_t + " WHERE contract=? AND "+datequery+" ORDER BY CDATE DESC" );
				ps.setString(1,commodity);			
				ResultSet rs = ps.executeQuery();
				while (rs.next()){
					rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs));
				}
				rs.close();ps.close();
				t.put("tablename", fieldname_t);
				t.put("data", rtn);
			}
			rs0.close();ps0.close();
			return t;
		}
		/**
		 * Same lookup and result shape as getRawData2, except that the contrat argument, not the
		 * commodity, is bound as the contract filter.
		 */
		public Map getRawData2Contract(String datequery,Connection con,String fieldname,String contrat,String commodity) throws Exception{ 
			datequery = MySQLDateQueryGen.convertFromSQL(datequery);
			log.debug("commodity:"+commodity+" fieldanme:"+fieldname);
			TreeMap t = new TreeMap();
			Vector rtn = new Vector();
			PreparedStatement ps0 = con.prepareStatement("select * from asset_master WHERE commodity=? AND commodity_fieldoriginal=?");
			ps0.setString(1,commodity);
			ps0.setString(2,fieldname);
			ResultSet rs0 =ps0.executeQuery();
			if(rs0.next()){
				String fieldname_t = rs0.getString("commodity_field");				
				PreparedStatement ps = con.prepareStatement("SELECT DATE_FORMAT(cdate,'%d/%m/%Y') as cdate1,  * FROM  "  + fieldname_t + " WHERE contract=? AND "+datequery+" ORDER BY CDATE DESC" );
log.debug("query:SELECT CONVERT  ( varchar(40),cdate,103 ) as cdate1,  * FROM  ["  + fieldname_t + "] WHERE contract=? AND "+datequery+" ORDER BY CDATE DESC" );				
				ps.setString(1,contrat);				
				ResultSet rs = ps.executeQuery();
				while (rs.next()){
					rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs));
				}
				rs.close();ps.close();
				t.put("tablename", fieldname_t);
				t.put("data", rtn);
			}
			rs0.close();ps0.close();
			return t;
		}
		/**
		 * data must hold cdate1 in day/month/year form and the contract, as in the maps from
		 * getRawData. Every row of tablename with that date and contract is deleted.
		 */
		public void deleteRawData(Connection con,String tablename,Map<String,String> data) throws Exception{
			PreparedStatement ps = con.prepareStatement("DELETE FROM "+tablename+" WHERE cdate=? AND contract=?");			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");			
			// The parse result is wrapped in java.sql.Date so that setDate compares against the
			// date column.
			Date d1 = new Date(format.parse(data.get("cdate1")).getTime());
			ps.setDate(1, d1);
			ps.setString(2, data.get("contract"));
			ps.executeUpdate();			
			ps.close();						
		}
		/**
		 * Updates the row identified by olddata's cdate1 and contract. Each new value falls back
		 * to olddata when newdata lacks it. Whether the value goes to val or to sval depends on
		 * whether either map holds an sval.
		 */
		public void updateRawData(Connection con,String tablename,Map<String,String> olddata,Map<String,String> newdata) throws Exception{
			
			String query = "UPDATE "+tablename+" SET cdate=?, contract=?,val=? WHERE cdate=? AND contract=?";
			String sval=null;
			// The sval from newdata wins over the one from olddata; if either is non-null, the SET
			// clause is switched from val to sval.
			if(newdata.get("sval")!=null){				
				sval = newdata.get("sval");
			}else if(olddata.get("sval")!=null){				
				sval = olddata.get("sval");
			}
			if(sval!=null){
				query = "UPDATE "+tablename+" SET cdate=?, contract=?,sval=? WHERE cdate=? AND contract=?";
			}
			PreparedStatement ps = con.prepareStatement(query);			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			Date d0;
			if(newdata.get("cdate1")!=null)
				d0 = new Date(format.parse(newdata.get("cdate1")).getTime());
			else
				d0 = new Date(format.parse(olddata.get("cdate1")).getTime());
			
			double val = 0;
			// When only numbers are involved, a val in newdata wins, otherwise olddata's val is
			// parsed. For example, newdata val "2.5" with no sval in either map binds 2.5 to val.
			if(newdata.get("val")!=null && newdata.get("sval")==null){				
				val = Double.parseDouble(newdata.get("val"));
			}else if(sval==null){				
				val = Double.parseDouble(olddata.get("val"));
			}
			Date d1 = new Date(format.parse(olddata.get("cdate1")).getTime());
			
			ps.setDate(1, d0);
			ps.setString(2, newdata.get("contract")!=null?newdata.get("contract"): olddata.get("contract"));
			// A non-zero val or an absent sval binds a double. The text is bound only when sval is
			// set and val stayed 0, for example newdata sval "n/a" with no val binds "n/a" to
			// sval.
			if(val!=0 || sval==null)
				ps.setDouble(3, val);
			else if( sval!=null)
				ps.setString(3, sval);
			ps.setDate(4, d1);
			ps.setString(5, olddata.get("contract"));
			
			ps.executeUpdate();
			
			ps.close();
		}
		/**
		 * Deletes the catalog row before dropping the table. If the DROP throws, the row is
		 * already gone unless the caller's connection is inside a transaction that it rolls back.
		 * Returns true whenever no exception is thrown.
		 */
		public boolean removeFieldTable(Connection con,String ftable) throws Exception{			
			String query = "DELETE FROM asset_master WHERE commodity_field=?";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1, ftable);
			st.execute();
			Statement st1 = con.createStatement();
			st1.execute("DROP TABLE "+ftable);
			st1.close();
			st.close();
			return true;			
		}
		/**
		 * Renames a data table to a name built from its commodity and the new field name, each
		 * passed through HistoricalMarketData.resolvedColName and joined by an underscore. The
		 * catalog row is then updated to match. Returns false, changing nothing, when ftable is
		 * not in the catalog.
		 */
		public boolean renameFieldTable(Connection con,String ftable,String fieldoriginal) throws Exception{
			PreparedStatement ps1 = con.prepareStatement("SELECT * FROM asset_master WHERE commodity_field=?");
			ps1.setString(1, ftable);
			ResultSet rs1 = ps1.executeQuery();
			String newtable=null;
			if(rs1.next()){
				newtable = rs1.getString("commodity");
				newtable=HistoricalMarketData.resolvedColName(newtable)+"_"+HistoricalMarketData.resolvedColName(fieldoriginal);
			}
			if(newtable!=null){				
				Statement st = con.createStatement(); st.executeUpdate("sp_rename '"+ftable+"','"+newtable+"'");st.close();
				PreparedStatement ps = con.prepareStatement("UPDATE asset_master SET commodity_fieldoriginal=?,commodity_field=?  WHERE commodity_field=?");
				ps.setString(1, fieldoriginal); ps.setString(2, newtable); ps.setString(3, ftable);				
				ps.executeUpdate();ps.close();				
				return true;
			}else{
				return false;
			}
						
		}
		/**
		 * Builds one UNION ALL query with a row count per data table of the commodity, then turns
		 * each result row into a map with total, ftable, fname and commodity.
		 */
		public List listFieldTables4Admin(Connection con,String mtable) throws Exception{			
			PreparedStatement st1 = con.prepareStatement("Select commodity_field,commodity_fieldoriginal from asset_master WHERE commodity=?");
			st1.setString(1, mtable);
			ResultSet rs1 = st1.executeQuery();
			String query = "";
			int count=0;
			while(rs1.next()){
				// The separator is added only before the second and later SELECTs, so a commodity
				// with one table gets a plain single SELECT.
				if(count>0){query+=" UNION ALL ";}
				count++;
				query+="SELECT count(*) as recs,'"+rs1.getString("commodity_field")+"' as tabl,'"+rs1.getString("commodity_fieldoriginal")+"' as title FROM "+rs1.getString("commodity_field");				
			}
			st1.close();rs1.close();
			Vector rtn = new Vector();
			// With no catalog rows the query string stays empty and is never run, so an unknown
			// commodity gives an empty list.
			if(count>0){
				Statement st = con.createStatement();			
				ResultSet rs = st.executeQuery(query);				
				while (rs.next()){
					TreeMap t = new TreeMap();
					t.put("total", rs.getObject("recs"));
					t.put("ftable",rs.getObject("tabl"));
					t.put("fname",rs.getObject("title"));
					t.put("commodity", mtable);
					rtn.add(t);
				}
				st.close();rs.close();
				return rtn;
			}
			return rtn;
		}
		/**
		 * Lists each field of the commodity as a map from fieldname to the field name and from
		 * fieldtable to its data table, or an empty list when asset_master is absent.
		 */
		public List listFieldTables(Connection con,String mtable) throws Exception{
			Statement st = con.createStatement();			
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_name='asset_master' and table_schema = '"+this.getDb()+"'");
			Vector rtn = new Vector();
			if(rs.next()){								
				PreparedStatement st1 = con.prepareStatement("Select * from asset_master where commodity=?");
				st1.setString(1, mtable);
				ResultSet rs1 = st1.executeQuery();
				while(rs1.next()){
					TreeMap rec = new TreeMap();
					rec.put("fieldname",rs1.getString("commodity_fieldoriginal"));
					rec.put("fieldtable",rs1.getString("commodity_field"));
					rtn.add(rec);					
				}				
				st1.close();rs1.close();
			}
			rs.close();st.close();
			return rtn;
		}
		/**
		 * Gives one entry per distinct field name, with MAX(commodity_field) standing in as that
		 * field's table. For example, a field stored in tables a_x and b_x reports b_x.
		 */
		public List listAllUniqueFields(Connection con) throws Exception{
			Statement st = con.createStatement();			
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_name='asset_master' and table_schema = '"+this.getDb()+"'");
			Vector rtn = new Vector();
			if(rs.next()){								
				Statement st1 = con.createStatement();
				ResultSet rs1 = st1.executeQuery("select commodity_fieldoriginal,MAX(commodity),MAX(commodity_field) as commodity_field1 from asset_master group by commodity_fieldoriginal");
				while(rs1.next()){
					TreeMap rec = new TreeMap();
					rec.put("fieldname",rs1.getString("commodity_fieldoriginal"));
					rec.put("fieldtable",rs1.getString("commodity_field1"));
					rtn.add(rec);					
				}				
				st1.close();rs1.close();
			}
			rs.close();st.close();
			return rtn;
		}public List listAllUniqueFields(Connection con,String commodity) throws Exception{
			return null;
		}
		/**
		 * Removes all rows of the contract from the given data table, whatever their dates.
		 */
		public void deleteContracts(Connection con,String field_tablename,String contract) throws Exception{		
			PreparedStatement ps = con.prepareStatement("delete  from  " + field_tablename + "  WHERE  contract=?");
					ps.setString(1,contract);					
					ps.executeUpdate();
					ps.close();					
		}
		/**
		 * Summarises each contract in the table by row count (recs) and first and last cdate,
		 * ordered by last date, most recent first.
		 */
		public Vector getUniqueContracts(Connection con,String field_tablename) throws Exception{ 
			PreparedStatement ps = con.prepareStatement("select * from (select contract,count(*) recs,min(cdate) as first,max(cdate) as last  from   "+field_tablename+" group by contract) as outtable order by last desc");
			ResultSet rs = ps.executeQuery();
			Map mp;
			java.util.Date s1,s2;
			Vector result = new Vector();			
			while(rs.next()){								
				mp = new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs);				
				s1=(java.util.Date)mp.get("first");
				s2=(java.util.Date)mp.get("last");				
				// The readable range is added under "dates" only when both bounds exist, so a
				// contract whose dates are all NULL has no "dates" key.
				if(s1!=null && s2!=null){			
					String dt = new SimpleDateFormat("dd MMM yyyy").format(s1)+" - "+new SimpleDateFormat("dd MMM yyyy").format(s2);
					mp.put("dates", dt);
				}	
				result.add(mp);
			}
			rs.close();ps.close();			
			return result;
		}		
		/**
		 * Groups the whole catalog by commodity, with names sorted by the TreeMap. Each entry is a
		 * ValueObject whose key is the data table and whose value is the field name. Returns an
		 * empty map when asset_master is absent.
		 */
		public Map listAllCommoditiesAndFields(Connection con) throws Exception{
			  TreeMap<String,Vector> rtn = new TreeMap();
			  Statement st1 = con.createStatement();
			  ResultSet rs1 = st1.executeQuery("select table_name from information_schema.tables where table_name='asset_master' and table_schema = '"+this.getDb()+"'");
			  if(rs1.next()){							  			
					Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select * from asset_master order by commodity");
						while(rs.next()){
							String commodity = rs.getString("commodity");
							Vector<ValueObject> records;
							if(rtn.get(commodity)==null){
								records = new Vector();
								rtn.put(commodity,records);
							}else{
								records=rtn.get(commodity);
							}		
							ValueObject vo = new ValueObject();
							vo.setKey(rs.getString("commodity_field"));
							vo.setValue(rs.getString("commodity_fieldoriginal"));
							records.add(vo);
						}
			 }								
			  st1.close();rs1.close();
			  return rtn;
		}
		/**
		 * Creates asset_sync if needed and appends a row stamped with the database server's
		 * current time. Every call adds a row, and readers take the latest one.
		 */
		public void LastSyncUpdate(Connection con) throws Exception{
				String query = "CREATE TABLE IF NOT EXISTS asset_sync ( ";
				query+="syncdate datetime";
				query+=") ";
				Statement st = con.createStatement();
				st.execute(query);
				st.close();
				Statement st2 = con.createStatement();				
				st2.executeUpdate("INSERT into asset_sync(syncdate) VALUES(now()) ");
				st2.close();			
		}
		/**
		 * Returns the whole days from the latest sync to today, as counted by daysBetween. Returns
		 * -1 when asset_sync is missing or empty, so callers can tell "never synced" apart from 0
		 * days.
		 */
		public int lastSyncDays(Connection con, java.util.Date today) throws Exception {
			int rtn=-1;
			Statement st = con.createStatement();			
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_name = 'asset_sync' and table_schema = '"+this.getDb()+"'");			
			if(rs.next()){
				Statement st1 = con.createStatement();				
				ResultSet rs1 = st1.executeQuery("select syncdate from asset_sync ORDER BY syncdate DESC limit 1");
				if(rs1.next()){
					Date sdate = rs1.getDate("syncdate");					
					Calendar tday = Calendar.getInstance();
					tday.setTime(today);
					Calendar sday = Calendar.getInstance();
					sday.setTime(sdate);					
					rtn = daysBetween(sday, tday);
				}
			}
			rs.close();st.close();
			return rtn;
		}
		/**
		 * Returns the newest sync time, or null when there is no table or no row. The text is
		 * parsed as year-month-day hours:minutes:seconds, and SimpleDateFormat ignores any
		 * characters after the seconds.
		 */
		public java.util.Date lastSyncDate(Connection con) throws Exception {
			java.util.Date rtn=null;
			Statement st = con.createStatement();			
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_name = 'asset_sync' and table_schema = '"+this.getDb()+"'");			
			if(rs.next()){
				Statement st1 = con.createStatement();				
				ResultSet rs1 = st1.executeQuery("select syncdate from asset_sync ORDER BY syncdate DESC limit 1");
				if(rs1.next()){
					rtn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rs1.getString("syncdate"));					
				}
			}
			rs.close();st.close();
			return rtn;
		}
		/**
		 * Counts how many one-day steps from the start are needed before it is no longer before
		 * the end. For example, 10:00 one day to 09:00 two days later takes steps to 10:00 the
		 * next day (1) and to 10:00 on the end day (2), giving 2. An end at or before the start
		 * gives 0.
		 */
		private int daysBetween(Calendar startDate, Calendar endDate) {
		    // Clones the start because add would otherwise move the caller's Calendar.
		    Calendar date = (Calendar) startDate.clone();
		    int daysBetween = 0;
		    while (date.before(endDate)) {
		        date.add(Calendar.DAY_OF_MONTH, 1);
		        daysBetween++;
		    }
		    return daysBetween;
		}
		/**
		 * Returns, for a contract, the value of each requested field across all commodities. The
		 * map is keyed by field name, and each inner map is keyed by "commodity|contract". Each
		 * value is sval when it is non-null, else val as a double.
		 */
		public TreeMap dailyStrategyData(Connection con,String date,String contractname,String fields) throws Exception{
			// fields is a '|' separated list of field names and must not be null. Each name
			// becomes one placeholder, so "a|b" yields IN (?,?). An empty string adds no filter,
			// so every catalog row is used.
			StringTokenizer stt = new StringTokenizer(fields,"|");
			String token,fields1="";
			List<String> fieldValues = new ArrayList<String>();
			while(stt.hasMoreTokens()){
				token = stt.nextToken();
				fieldValues.add(token);
				fields1+=(fields1.equals("")?"?":",?");
			}
			if(!fields1.equals("")){
				fields1=" WHERE commodity_fieldoriginal IN ("+fields1+") ";
			}
			log.debug("fields1:"+fields1);
			String q;
			// With a date, each fragment matches that cdate. Without one, each fragment uses its
			// own table's latest cdate, and date is blanked because no date parameters are bound.
			boolean byDate = date!=null;
			if(date!=null){
					// Each catalog row turns into one SELECT from its data table, with the
					// commodity and field name embedded as literal columns. Each SELECT ends in
					// "union " so that the fragments can simply be concatenated.
					q = "select CONCAT('select contract,val,sval,',CHAR(39),commodity,CHAR(39),' as commodity,',CHAR(39),commodity_fieldoriginal,CHAR(39),' as fieldname from ',commodity_field,' WHERE cdate=? AND contract=? union ') as q from asset_master "+fields1;
			}else{				
				q = "select CONCAT('select contract,val,sval,',CHAR(39),commodity,CHAR(39),' as commodity,',CHAR(39),commodity_fieldoriginal,CHAR(39),' as fieldname from ',commodity_field,' WHERE cdate=(select max(cdate) from ',commodity_field,') AND contract=? union ') as q from asset_master "+fields1;				
				date="";
			}			
			log.debug(q);
			PreparedStatement st = con.prepareStatement(q);
			for(int i=0;i<fieldValues.size();i++){
				st.setString(i+1, fieldValues.get(i));
			}
			ResultSet rs = st.executeQuery();
			String qr="";
			int parts=0;
			while(rs.next()){
				qr +=rs.getString("q");
				parts++;
			}			
			if(!qr.equals("")){
				// The trailing all-null SELECT consumes the final dangling union, and the
				// commodity IS NOT NULL filter removes its row again.
				qr = "select * from ("+qr+" select null,null,null,null,null) as t  where commodity is not null order by contract,commodity";
			}
			rs.close();st.close();
System.out.println("UtilDB.dailyStrategyData():qr:"+qr);
			TreeMap rows = new TreeMap();
			TreeMap data;
			String ky,field;
			if( !qr.equals("")){
				PreparedStatement st1 = con.prepareStatement(qr);
				int idx=1;
				// Each fragment holds a date and a contract placeholder when byDate is true, or
				// only a contract placeholder otherwise. This gives 2 or 1 bindings per part, in
				// fragment order.
				for(int i=0;i<parts;i++){
					if(byDate){
						st1.setString(idx++, date);
					}
					st1.setString(idx++, contractname);
				}
				ResultSet rs1 = st1.executeQuery();
				while(rs1.next()){										
					field = rs1.getString("fieldname");					
					ky =rs1.getString("commodity")+"|"+rs1.getString("contract");
					if(rows.get(field)!=null){ 
						data=(TreeMap)rows.get(field);
					}else{ 
						data = new TreeMap();rows.put(field,data); 
					}
					if(rs1.getObject("sval")!=null){
						data.put(ky, rs1.getObject("sval"));
					}else{
						data.put(ky, rs1.getDouble("val"));
					}
				}
				st1.close();rs1.close();
				return rows;
			}
			return rows;
		}
		/**
		 * Maps saved chart id to its name, sorted by id. The map is empty when saved_charts has
		 * never been created.
		 */
		public TreeMap listSavedChart(Connection con) throws Exception{
			TreeMap rtn = new TreeMap();
			Statement st = con.createStatement();			
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_name='saved_charts' and table_schema = '"+this.getDb()+"'");			
			if(rs.next()){
				Statement st1 = con.createStatement();				
				ResultSet rs1 = st1.executeQuery("select id,chartname from saved_charts");
				while (rs1.next()){
					rtn.put(rs1.getInt("id"), rs1.getString("chartname"));
				}
				st1.close();rs1.close();
			}
			st.close();rs.close();return rtn;
		}
		public void deleteSavedChart(Connection con,int id) throws Exception{
			PreparedStatement st1 = con.prepareStatement("DELETE FROM saved_charts WHERE id=?");
			st1.setInt(1, id);
			st1.executeUpdate();
			st1.close();
		}
		/**
		 * Returns the stored chart settings under the column names as keys, or null when no chart
		 * has that id.
		 */
		public Map getSavedChartItem(Connection con, int id) throws Exception{
			String query1 = "SELECT * FROM saved_charts WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query1);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			TreeMap data=null;
			if(rs.next()){
				data = new TreeMap();
				data.put("chartname", rs.getString("chartname"));
				data.put("datestring", rs.getString("datestring"));
				data.put("source1", rs.getString("source1"));
				data.put("security1", rs.getString("security1"));
				data.put("field1", rs.getString("field1"));
				data.put("source2", rs.getString("source2"));
				data.put("security2", rs.getString("security2"));
				data.put("field2", rs.getString("field2"));
				data.put("commodity1", rs.getString("commodity1"));
				data.put("commodity2", rs.getString("commodity2"));				
			}
			rs.close();ps.close();
			return data;
		}	
		/**
		 * Creates saved_charts on first use, then inserts one row taken from the map entries with
		 * the same names. The id is assigned by AUTO_INCREMENT, and the map values must be Strings
		 * or the casts fail.
		 */
		public void savedChart(Connection con,Map data) throws Exception{
		String query = "CREATE TABLE IF NOT EXISTS saved_charts ( ";
		query+="id int AUTO_INCREMENT KEY, chartname varchar(250),datestring  varchar(250),source1 varchar(50),security1 text,field1 varchar(250),source2 varchar(50),security2 text,field2 varchar(250),commodity1 varchar(250), commodity2 varchar(250)";
		query+=") ";
		Statement st = con.createStatement();
		st.execute(query);
		st.close();		
		String query1 = "INSERT INTO saved_charts(chartname,datestring,source1,security1,field1,source2,security2,field2,commodity1,commodity2) VALUES(?,?,?,?,?,?,?,?,?,?)";		
		PreparedStatement ps = con.prepareStatement(query1);		
		ps.setString(1,(String)data.get("chartname"));
		ps.setString(2,(String)data.get("datestring"));
		ps.setString(3,(String)data.get("source1"));
		ps.setString(4,(String)data.get("security1"));
		ps.setString(5,(String)data.get("field1"));
		ps.setString(6,(String)data.get("source2"));
		ps.setString(7,(String)data.get("security2"));
		ps.setString(8,(String)data.get("field2"));
		ps.setString(9,(String)data.get("commodity1"));
		ps.setString(10,(String)data.get("commodity2"));
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * Runs the data query only when the (commodity, tablename) pair is in the catalog; otherwise
	 * it returns an empty map. The result has the same tablename and data keys as getRawData2.
	 */
	public Map getRawData3(String datequery,Connection con,String tablename,String commodity) throws Exception{ 
		log.debug("commodity:"+commodity+" tablename:"+tablename);
		TreeMap t = new TreeMap();
		Vector rtn = new Vector();
		PreparedStatement ps0 = con.prepareStatement("select * from asset_master WHERE commodity=? AND commodity_field=?");
		ps0.setString(1,commodity);
		ps0.setString(2,tablename);
		ResultSet rs0 =ps0.executeQuery();
		if(rs0.next()){				
			PreparedStatement ps = con.prepareStatement("SELECT CONVERT  ( varchar(40),cdate,103 ) as cdate1,  * FROM  ["  + tablename + "] WHERE contract=? AND "+datequery+" ORDER BY CDATE DESC" );
			ps.setString(1,commodity);			
			ResultSet rs = ps.executeQuery();
			while (rs.next()){
				rtn.add(new org.apache.commons.dbutils.BasicRowProcessor().toMap(rs));
			}
			rs.close();ps.close();
			t.put("tablename", tablename);
			t.put("data", rtn);
		}
		rs0.close();ps0.close();
		return t;
	}	
	public ArrayList showOldConnections(int minutesbefore, String computername) throws Exception{
		return null;
	}
	public void killConnections(List<Integer> conids) throws Exception{
		return ;
	}

}
