/*
 * Reads and maintains reference data for contracts, securities and commodities. getComContracts
 * groups contract names by a commodity code derived in SQL. Two mapping tables pair a
 * friendly_name with a bb_fieldname: static_field_mapping for contracts and
 * security_static_fieldmapping for securities, each with add, delete and list methods. The *BBInfo
 * and getAllSecFieldValues queries join stored field values to these tables to label them by
 * friendly name. updateCommodity chooses INSERT or UPDATE after checking for an existing
 * commodity_info row, and the lookups return null or empty results when nothing matches.
 */
package com.fe.db.sqlserver;

import com.fe.data.CommodityInfo;
import com.fe.db.ReferenceDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.log4j.Logger;

public class ReferenceDBSQL extends ReferenceDB
{
    /**
     * The logger is registered under ReferenceDB, not this subclass, so its output follows that
     * logger's settings.
     */
    private Logger log;
            
    public ReferenceDBSQL() 
    {
        log=Logger.getLogger(ReferenceDB.class);
    }

    /**
     * com is commodity_specify, or when that is null, the first two characters of name after
     * leading spaces are trimmed. For example, name " AB12" gives AB. The result maps "commodity"
     * to a Vector of codes in first-seen order. It maps "contract" to a TreeMap from code to its
     * names, ordered by name then last_trade_date.
     */
    public Map getComContracts() throws Exception
    { Statement st=null;
      st=connection().createStatement();
      ResultSet rs=st.executeQuery("select isnull(commodity_specify, left(ltrim(name),2)) as com,name  from contract_info order by name,last_trade_date");

      Vector commodity=new Vector();
      TreeMap contract=new TreeMap();
      while(rs.next())
      {
          String com=rs.getString("com");
          String cname=rs.getString("name");
          Vector contracts=null;

          // Each new code is added to both the commodity Vector and the contract map, so a code in
          // the Vector always has a list to append to.
          if (commodity.contains(com))
          {
              contracts=(Vector)contract.get(com);
          }
          else
          {
              contracts=new Vector();
              contract.put(com,contracts);
              commodity.add(com);
          }
          contracts.add(cname);
      }
      st.close();
      rs.close();
      TreeMap rtn=new TreeMap();
      rtn.put("commodity",commodity);
      rtn.put("contract",contract);
      return rtn;
    }

    /**
     * Deletes one contract field mapping by id; a missing id changes nothing.
     */
    public void deleteFieldMapping(int id) throws Exception
    { PreparedStatement ps=connection().prepareStatement("DELETE FROM static_field_mapping WHERE id=?");
      ps.setInt(1,id);
      ps.executeUpdate();
      ps.close();
    }

    /**
     * dbfield is stored as friendly_name and bbfield as bb_fieldname; this method does not check
     * for an existing pair.
     */
    public void addFieldMapping(String dbfield, String bbfield) throws Exception
    { PreparedStatement ps=connection().prepareStatement("INSERT INTO static_field_mapping(friendly_name, bb_fieldname) VALUES (?,?)");
      ps.setString(1,dbfield);
      ps.setString(2,bbfield);
      ps.executeUpdate();
      ps.close();
    }

    /**
     * Returns every contract field mapping row as a column-name map, in whatever order the
     * database returns them.
     */
    public Vector getFieldMapping() throws Exception
    { PreparedStatement ps=connection().prepareStatement("Select * from static_field_mapping");
      ResultSet rs=ps.executeQuery();
      Vector rtn=new Vector();
      while(rs.next())
      { rtn.add((new BasicRowProcessor()).toMap(rs)); }
      rs.close(); ps.close();
      return rtn;
    }

    /**
     * Security counterpart of deleteFieldMapping, acting on security_static_fieldmapping.
     */
    public void deleteSecFieldMapping(int id) throws Exception
    { PreparedStatement ps=connection().prepareStatement("DELETE FROM security_static_fieldmapping WHERE id=?");
      ps.setInt(1,id);
      ps.executeUpdate();
      ps.close();
    }

    /**
     * Security counterpart of addFieldMapping; dbfield becomes friendly_name and bbfield becomes
     * bb_fieldname.
     */
    public void addSecFieldMapping(String dbfield, String bbfield) throws Exception
    { PreparedStatement ps=connection().prepareStatement("INSERT INTO security_static_fieldmapping(friendly_name, bb_fieldname) VALUES (?,?)");
      ps.setString(1,dbfield);
      ps.setString(2,bbfield);
      ps.executeUpdate();      
      ps.close();
    }

    /**
     * Returns every security field mapping row as a column-name map.
     */
    public Vector getSecFieldMapping() throws Exception
    { PreparedStatement ps=connection().prepareStatement("Select * from security_static_fieldmapping");
      ResultSet rs=ps.executeQuery();
      Vector rtn=new Vector();
      while(rs.next())
      { rtn.add((new BasicRowProcessor()).toMap(rs)); }
      rs.close(); ps.close();
      return rtn;
    }

    /**
     * Upserts by commodity: it writes an UPDATE when a row exists and an INSERT otherwise. Both
     * statements list the same 13 columns in the same order with commodity last. The 14 bindings
     * below therefore serve both: commodity is the last inserted value for INSERT and the WHERE
     * key for UPDATE. Changing either column list means changing the other list and the bindings.
     */
    public void updateCommodity(CommodityInfo comm) throws Exception
    { PreparedStatement ps=connection().prepareStatement("SELECT  * from commodity_info WHERE commodity=?");
      ps.setString(1,comm.getCommodity());
      ResultSet rs=ps.executeQuery(); 
      
      String query="INSERT INTO commodity_info(bbticker,fepricesample,fetradeunit,glsample,glticker,multiplefactorbn,name,nepricesample,netradeunit,nename,sector,units,multiplefactor,commodity) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      if (rs.next())
      {
          query="UPDATE commodity_info SET bbticker=?,fepricesample=?,fetradeunit=?,glsample=?,glticker=?,multiplefactorbn=?,name=?,nepricesample=?,netradeunit=?,nename=?,sector=?,units=?,multiplefactor=? WHERE commodity=?";
      }
      // Closing ps also closes its ResultSet rs under JDBC rules.
      ps.close();
      PreparedStatement ps1=connection().prepareStatement(query);
      ps1.setString(1,comm.getBbticker());
      ps1.setString(2,comm.getFepricesample());
      ps1.setString(3,comm.getFetradeunit());
      ps1.setString(4,comm.getGlsample());
      ps1.setString(5,comm.getGlticker());
      ps1.setString(6,comm.getMultiplefactorbn());
      ps1.setString(7,comm.getName());
      ps1.setString(8,comm.getNepricesample());
      ps1.setString(9,comm.getNetradeunit());
      ps1.setString(10,comm.getNename());
      ps1.setString(11,comm.getSector());
      ps1.setString(12,comm.getUnits());
      ps1.setString(13,comm.getMultiplefactor());
      ps1.setString(14,comm.getCommodity());

      ps1.executeUpdate();
      ps1.close();
    }

    /**
     * Returns the row for this commodity as a map, or null when none exists; with several rows the
     * last one read is kept.
     */
    public Map getCommodityInfo(String com) throws Exception
    { PreparedStatement ps=connection().prepareStatement("Select * from commodity_info WHERE commodity=?");
      ps.setString(1,com);
      ResultSet rs=ps.executeQuery();
      Map rtn=null;
      while(rs.next())
      { rtn=(new BasicRowProcessor()).toMap(rs); }
      rs.close(); ps.close();
      return rtn;      
    }

    /**
     * Both sides drop leading spaces, so a stored " X" matches "X". A null ename throws
     * NullPointerException at trim, and the last matching row is returned.
     */
    public Map getContractInfo(String ename) throws Exception
    { PreparedStatement ps=connection().prepareStatement("Select * from contract_info WHERE ltrim(name)=?");
      ps.setString(1,ename.trim());
      ResultSet rs=ps.executeQuery();
      Map rtn=null;
      while(rs.next())
      { rtn=(new BasicRowProcessor()).toMap(rs); }
      rs.close(); ps.close();
      return rtn;
    }

    /**
     * Same lookup rules as getContractInfo, applied to security_info.
     */
    public Map getSecurityInfo(String ename) throws Exception
    { PreparedStatement ps=connection().prepareStatement("Select * from security_info WHERE ltrim(name)=?");
      ps.setString(1,ename.trim());
      ResultSet rs=ps.executeQuery();
      Map rtn=null;
      while(rs.next())
      { rtn=(new BasicRowProcessor()).toMap(rs); }
      rs.close(); ps.close();
      return rtn;
    }    

    /**
     * Returns each stored field value of the contract named exactly, with no trimming, labelled by
     * friendly_name. The left join keeps fields that have no mapping, with a null friendly_name.
     * If several contract_info rows share the name, fields of all of them are returned.
     */
    public Vector getContractBBInfo(String contract) throws Exception
    {
        PreparedStatement ps=connection().prepareStatement("select b.friendly_name,value from contract_info_fields as a left outer join static_field_mapping as b on a.bb_fieldname=b.bb_fieldname"+
                                                                "\twhere a.contract_id in (select id from contract_info where name=?)");
        ps.setString(1,contract);
        ResultSet rs=ps.executeQuery();
        Vector rtn=new Vector();
        while(rs.next())
        { Map m=(new BasicRowProcessor()).toMap(rs);
          rtn.add(m);
        }
        rs.close(); ps.close();
        return rtn;
    }

    /**
     * Like getContractBBInfo but for securities. It also returns the mapping's bb_fieldname, which
     * is null for fields without a mapping.
     */
    public Vector getSecurityBBInfo(String ename) throws Exception
    {
        PreparedStatement ps=connection().prepareStatement("select b.friendly_name,value,b.bb_fieldname from security_info_fields as a left outer join security_static_fieldmapping as b on a.bb_fieldname=b.bb_fieldname"+
                                                                "\twhere a.security_id in (select id from security_info where name=?)");
        ps.setString(1,ename);
        ResultSet rs=ps.executeQuery();
        Vector rtn=new Vector();
        while(rs.next())
        { Map m=(new BasicRowProcessor()).toMap(rs);
          rtn.add(m);
        }
        rs.close(); ps.close();
        return rtn;      
    }

    /**
     * Maps each security name to its value for the field whose friendly_name is friname. The WHERE
     * on c.friendly_name drops rows where the left joins found nothing, so securities lacking the
     * field are absent. A duplicate name keeps the last row, and the LinkedHashMap keeps the order
     * rows arrive in.
     */
    public Map getAllSecFieldValues(String friname) throws Exception
    {
        log.debug("getAllSecFieldValue() called");
        PreparedStatement ps=connection().prepareStatement("select a.name,b.value from security_info as a left outer join security_info_fields as b on a.id=b.security_id"+
                                                            " left outer join security_static_fieldmapping as c on c.bb_fieldname=b.bb_fieldname"+
                                                            " where c.friendly_name=?");
        ps.setString(1,friname);
        ResultSet rs=ps.executeQuery();
        LinkedHashMap rtn=new LinkedHashMap();

        while(rs.next())
        {
           String sec=rs.getString("name");
           String fval=rs.getString("value");
           rtn.put(sec, fval);           
        }
        rs.close(); ps.close();
        return rtn;
    }
}
