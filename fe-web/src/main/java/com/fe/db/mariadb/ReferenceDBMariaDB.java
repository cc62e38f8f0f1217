/*
 * Reads and edits reference data in MariaDB: contracts, securities, commodities, and the tables
 * mapping friendly field names to bb field names. Most reads run one prepared statement and copy
 * each row into a Map through GeneralUtilDB.resultsetToMap. Lists of rows are gathered in a
 * Vector, and single lookups return null when nothing matches. static_field_mapping names contract
 * fields and security_static_fieldmapping names security fields, and the join queries use them to
 * put friendly names on stored values.
 */
package com.fe.db.mariadb;

import com.fe.data.CommodityInfo;
import com.fe.db.GeneralUtilDB;
import com.fe.db.ReferenceDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ReferenceDBMariaDB extends ReferenceDB {

	/**
	 * The logger is named after the base ReferenceDB class, so its output is configured under that
	 * name.
	 */
	private Logger log = Logger.getLogger(ReferenceDB.class);

	/**
	 * Returns a TreeMap with two keys. "commodity" holds a Vector of codes in first-seen order,
	 * and "contract" holds a TreeMap from each code to a Vector of its contract names.
	 */
	public Map getComContracts() throws Exception
	{
		Statement st = connection().createStatement();
		// The code is commodity_specify when not null, otherwise the first two characters of the
		// left-trimmed name. For example, " CLZ4" gives "CL". The ORDER BY lists each code's
		// contracts by name, then by last trade date.
		String query = "select ifnull(commodity_specify, left(ltrim(name),2)) as com,name  from contract_info order by name,last_trade_date";

		ResultSet rs = st.executeQuery(query);

		Vector commodity = new Vector();
		TreeMap contract = new TreeMap();

		while(rs.next()) {
			String com = rs.getString("com");
			String cname = rs.getString("name");

			Vector t = null;

			// A code is added to commodity and contract together, so a code found in commodity
			// always has its Vector in contract.
			if(commodity.contains(com)) {
				t = (Vector)contract.get(com);
			}
			else {
				t = new Vector();
				contract.put(com, t);
				commodity.add(com);
			}			

			t.add(cname);
		}	
		st.close();
		rs.close();

		TreeMap rtn = new TreeMap();
		rtn.put("commodity", commodity);
		rtn.put("contract", contract);

		return rtn;
	}

	public void deleteFieldMapping(int id) throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("DELETE FROM static_field_mapping WHERE id=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}

	public void addFieldMapping(String dbfield, String bbfield) throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("INSERT INTO static_field_mapping(friendly_name, bb_fieldname) VALUES (?,?)");
		ps.setString(1, dbfield);
		ps.setString(2,bbfield);
		ps.executeUpdate();		
		ps.close();
	}

	public Vector getFieldMapping() throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("Select * from static_field_mapping");
		ResultSet rs = ps.executeQuery();

		Vector rtn = new Vector();
		while(rs.next()) {
			rtn.add(GeneralUtilDB.resultsetToMap(rs));
		}
		rs.close();
		ps.close();

		return rtn;
	}		

	public void deleteSecFieldMapping(int id) throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("DELETE FROM security_static_fieldmapping WHERE id=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}

	public void addSecFieldMapping(String dbfield, String bbfield) throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("INSERT INTO security_static_fieldmapping(friendly_name, bb_fieldname) VALUES (?,?)");
		ps.setString(1, dbfield);
		ps.setString(2,bbfield);
		ps.executeUpdate();		
		ps.close();
	}

	public Vector getSecFieldMapping() throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("Select * from security_static_fieldmapping");
		ResultSet rs = ps.executeQuery();

		Vector rtn = new Vector();
		while(rs.next()) {
			rtn.add(GeneralUtilDB.resultsetToMap(rs));
		}
		rs.close();
		ps.close();

		return rtn;
	}

	/**
	 * A row found by the first query switches the statement from INSERT to UPDATE. Both statements
	 * take the same 14 parameters in the same order, with commodity last (a value in one, the
	 * WHERE key in the other), so one set of bindings serves both.
	 */
	public void updateCommodity(CommodityInfo comm) throws Exception
	{
		PreparedStatement ps = connection().prepareStatement("SELECT  * from commodity_info WHERE commodity=?");
		ps.setString(1, comm.getCommodity());
		ResultSet rs = ps.executeQuery();

		String query = "INSERT INTO commodity_info(bbticker,fepricesample,fetradeunit,glsample,glticker,multiplefactorbn,name,nepricesample,netradeunit,nename,sector,units,multiplefactor,commodity) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		if(rs.next()) {
			query = "UPDATE commodity_info SET bbticker=?,fepricesample=?,fetradeunit=?,glsample=?,glticker=?,multiplefactorbn=?,name=?,nepricesample=?,netradeunit=?,nename=?,sector=?,units=?,multiplefactor=? WHERE commodity=?";			
		}
		ps.close();

		ps = connection().prepareStatement(query);
		ps.setString(1,comm.getBbticker());
		ps.setString(2,comm.getFepricesample());
		ps.setString(3,comm.getFetradeunit());
		ps.setString(4,comm.getGlsample());
		ps.setString(5,comm.getGlticker());
		ps.setString(6,comm.getMultiplefactorbn());
		ps.setString(7,comm.getName());
		ps.setString(8,comm.getNepricesample());
		ps.setString(9,comm.getNetradeunit());
		ps.setString(10,comm.getNename());
		ps.setString(11,comm.getSector());
		ps.setString(12,comm.getUnits());
		ps.setString(13, comm.getMultiplefactor());
		ps.setString(14,comm.getCommodity());

		ps.executeUpdate();
		ps.close();
	}

	public Map getCommodityInfo(String commodity) throws Exception
	{

		PreparedStatement ps = connection().prepareStatement("Select * from commodity_info WHERE commodity=?");
		ps.setString(1, commodity);
		ResultSet rs = ps.executeQuery();

		// Stays null when no row matches. With several matches, the loop leaves the last row.
		Map rtn = null;

		while(rs.next()) {
			rtn = GeneralUtilDB.resultsetToMap(rs);
		}
		rs.close();
		ps.close();

		return rtn;
	}

	public Map getContractInfo(String contract) throws Exception
	{

		// The argument is trimmed but the stored name only left-trimmed. Stored leading spaces are
		// ignored, while stored trailing spaces make the match fail.
		PreparedStatement ps = connection().prepareStatement("Select * from contract_info WHERE ltrim(name)=?");
		ps.setString(1, contract.trim());
		ResultSet rs = ps.executeQuery();

		Map rtn = null;

		while(rs.next()) {
			rtn = GeneralUtilDB.resultsetToMap(rs);
		}
		rs.close();
		ps.close();

		return rtn;
	}


	public Map getSecurityInfo(String security) throws Exception
	{

		PreparedStatement ps = connection().prepareStatement("Select * from security_info WHERE ltrim(name)=?");
		ps.setString(1, security.trim());
		ResultSet rs = ps.executeQuery();

		Map rtn = null;

		while(rs.next()) {
			rtn = GeneralUtilDB.resultsetToMap(rs);
		}
		rs.close();
		ps.close();

		return rtn;
	}

	public Vector getContractBBInfo(String contract) throws Exception
	{
		// The outer join keeps values that have no mapping, and their friendly_name is then null.
		// Unlike getContractInfo, the name must match exactly, with no trimming.
		PreparedStatement ps = connection().prepareStatement("select b.friendly_name,value from contract_info_fields as a left outer join static_field_mapping as b on a.bb_fieldname=b.bb_fieldname\twhere a.contract_id in (select id from contract_info where name=?)");
		ps.setString(1, contract);
		ResultSet rs = ps.executeQuery();

		Vector rtn = new Vector();
		while (rs.next()) {
			Map record = GeneralUtilDB.resultsetToMap(rs);
			rtn.add(record);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	public Vector getSecurityBBInfo(String security) throws Exception
	{
		// Like getContractBBInfo but for securities. Each record also carries bb_fieldname, so a
		// field with a null friendly name can still be identified.
		PreparedStatement ps = connection().prepareStatement("select b.friendly_name,value,b.bb_fieldname from security_info_fields as a "+
				"left outer join security_static_fieldmapping as b on a.bb_fieldname=b.bb_fieldname"+
				"\twhere a.security_id in (select id from security_info where name=?)");
		ps.setString(1, security);
		ResultSet rs = ps.executeQuery();

		Vector rtn = new Vector();
		while (rs.next()) {
			Map record = GeneralUtilDB.resultsetToMap(rs);
			rtn.add(record);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	public Map getAllSecFieldValues(String friendlyname) throws Exception
	{
		log.debug("getAllSecFieldValue() called");
		PreparedStatement ps = connection().prepareStatement("select a.name,b.value"+
				" from security_info as a"+
				" left outer join security_info_fields as b on a.id=b.security_id"+ 
				" left outer join security_static_fieldmapping as c on c.bb_fieldname=b.bb_fieldname"+
				" where c.friendly_name=?");
		ps.setString(1, friendlyname);

		ResultSet rs = ps.executeQuery();
		// A LinkedHashMap keeps rows in arrival order. A name seen twice keeps its first position
		// but takes the later value.
		LinkedHashMap rtn = new LinkedHashMap();
		while(rs.next())
		{
			final String sec = rs.getString("name");
			final String fval = rs.getString("value");
			rtn.put(sec, fval);
		}
		rs.close();
		ps.close();

		return rtn;		
	}
}
