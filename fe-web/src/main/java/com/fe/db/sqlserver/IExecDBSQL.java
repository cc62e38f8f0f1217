/*
 * Reads and writes strategy setup in SQL Server tables. These cover folder groups (ie_group),
 * folders (ie_folder), strategies (ie_strategy) and per-contract strategy parameters
 * (ie_parameter), plus contract and commodity lists held in other databases. Each method prepares
 * a statement on the inherited connection(), binds its arguments and runs it. It then copies rows
 * into column-name maps with BasicRowProcessor or reads single columns, closes the statement and
 * returns. Strategies point to folders by folder_id and to a parent strategy by name in
 * parent_strategy, while parameters are keyed by strategy_name and contract. Renames and moves
 * must keep these links in step. The class holds no state of its own between calls.
 */
package com.fe.db.sqlserver;

import com.fe.db.IExecDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;

public class IExecDBSQL extends IExecDB
{
    public IExecDBSQL() 
    {
    }

    /**
     * Returns every group row as a map keyed by column name, in disp_order order, which is the
     * column setGroupOrder rewrites.
     */
    public List listGroups() throws Exception
    { PreparedStatement p=connection().prepareStatement("Select * from ie_group ORDER BY disp_order");
      ResultSet r=p.executeQuery();
      Vector<Map> v=new Vector<Map>();
      while(r.next()) v.add((new BasicRowProcessor()).toMap(r));
      r.close(); p.close();
      return v;
    }

    /**
     * v holds group_uid strings in the wanted order, and each gets disp_order equal to its
     * position from 0. For example, [g7, g2] sets g7 to 0 and g2 to 1. Groups missing from v keep
     * their old disp_order and can then tie with listed ones. A non-String element throws
     * ClassCastException at the cast.
     */
    public void setGroupOrder(Vector v) throws Exception
    { PreparedStatement p=connection().prepareStatement("UPDATE ie_group SET disp_order=? WHERE group_uid=?");
      int cnt=0;
      for (Iterator i=v.iterator();i.hasNext();) 
        {  p.setInt(1,cnt++);
           p.setString(2,(String)i.next());
           p.executeUpdate();
        }
      p.close();
    }

    /**
     * Lists folders of all groups by name; listOfFolders narrows this to one group.
     */
    public List listFolders() throws Exception
    { PreparedStatement p=null;
      p=connection().prepareStatement("Select * FROM ie_folder ORDER BY folder_name");
      ResultSet r=p.executeQuery();
      Vector<Map> v=new Vector<Map>();
      while(r.next()) v.add((new BasicRowProcessor()).toMap(r));
      r.close(); p.close();
      return v;
    }

    /**
     * Returns null when no folder has this id; if several rows matched, the loop would keep the
     * last one read.
     */
    public String getFolderName(int folderid) throws Exception
    { PreparedStatement p=connection().prepareStatement("Select folder_name "+
                                                             " FROM  ie_folder "+
                                                             " WHERE id=?");
      p.setInt(1,folderid);
      ResultSet r=p.executeQuery();
      String fname=null;
      while(r.next()) fname=r.getString(1);
      r.close(); p.close();
      return fname;
    }

    /**
     * Changes only this row; children whose parent_strategy holds the old name are left pointing
     * at it, which renameParentStrategy handles.
     */
    public void renameStrategy(int id, String strategyname, String programme) throws Exception
    { PreparedStatement p=connection().prepareStatement("UPDATE ie_strategy SET strategy_name=?,file_name=? WHERE id=?");
      p.setString(1,strategyname);
      p.setString(2,programme);
      p.setInt(3,id);
      p.executeUpdate();
      p.close();
    }

    /**
     * Renames the row by id, then repoints every row whose parent_strategy equals origname to the
     * new name. origname must be the name before the rename. For example, renaming Alpha to Beta
     * with origname Alpha moves Alpha's children under Beta.
     */
    public void renameParentStrategy(int id, String strategyname, String programme, String origname) throws Exception
    { PreparedStatement p=connection().prepareStatement("UPDATE ie_strategy SET strategy_name=?,file_name=? WHERE id=?");
      p.setString(1,strategyname);
      p.setString(2,programme);
      p.setInt(3,id);
      p.executeUpdate();
      p.close();
      // The first statement is already closed, so p can be reused for the child update.
      p=connection().prepareStatement("UPDATE ie_strategy SET parent_strategy=? WHERE parent_strategy=?");
      p.setString(1,strategyname);
      p.setString(2,origname);
      p.executeUpdate();
      p.close();
    }

    /**
     * Moves the folder to group ug; its strategies follow it because they reference the folder by
     * folder_id, not by group.
     */
    public void moveFolder(int folderid, String ug) throws Exception
    { PreparedStatement p=connection().prepareStatement("UPDATE ie_folder SET group_uid = ? WHERE  id=?");
      p.setString(1,ug);
      p.setInt(2,folderid);
      p.executeUpdate();
      p.close();            
    }

    public void updateStrategyFolder(int strategyid, int folderid) throws Exception
    { PreparedStatement p=connection().prepareStatement("UPDATE ie_strategy SET folder_id=? WHERE id=?");
      p.setInt(1,folderid);
      p.setInt(2,strategyid);
      p.executeUpdate();
      p.close();
    }

    /**
     * The left outer join keeps strategies with no matching folder, with folder_name null. This
     * includes rows from createChildStrategy, which sets no folder_id. Sorting by parent_strategy
     * then name puts children of the same parent together, and SQL Server sorts null parents
     * first.
     */
    public List listStrategies() throws Exception
    {  PreparedStatement p=connection().prepareStatement("Select a.*,b.folder_name "+
                                                              " FROM  ie_strategy as a left outer join ie_folder as b on a.folder_id=b.id"+
                                                              " order by a.parent_strategy, a.strategy_name");
       ResultSet r=p.executeQuery();
       Vector<Map> v=new Vector<Map>();
       while(r.next()) v.add((new BasicRowProcessor()).toMap(r));
       r.close(); p.close();
       return v;
    }

    /**
     * Returns null when no row has this id; otherwise the first row, including folder_name from
     * the join.
     */
    public Map getStrategy(int id) throws Exception
    { PreparedStatement p=connection().prepareStatement("Select a.*,b.folder_name"+
                                                             " FROM  ie_strategy as a left outer join ie_folder as b on a.folder_id=b.id"+
                                                             " WHERE  a.id=?"+
                                                             " ORDER BY a.strategy_name ");
      p.setInt(1,id);
      ResultSet r=p.executeQuery();
      Map m=null;
      if (r.next())
      { m=(new BasicRowProcessor()).toMap(r);
      }
      r.close(); p.close();
      return m;
    }

    /**
     * Lists each contract that has parameters for the strategy once; the Vector is empty when
     * there are none.
     */
    public Vector getUniqueContracts(String strategyname) throws Exception
    { PreparedStatement p=connection().prepareStatement("Select DISTINCT contract"+
                                                             " FROM ie_parameter" +
                                                             " WHERE strategy_name=? ");
      p.setString(1,strategyname);
      ResultSet r=p.executeQuery();
      Vector uq=new Vector();
      while(r.next())
        uq.add(r.getString("contract"));
      r.close(); p.close();
      return uq;
    }

    /**
     * Replaces the strategy's parameter set: all rows for strategyname are deleted, then one row
     * is inserted per map. The inserted strategy_name comes from each map's own strategy_name
     * entry, not from the argument. Values are cast to String, a missing key binds null, and an
     * empty list leaves the strategy with no parameters.
     */
    public void addParameters(ArrayList<Map> parameters,String strategyname) throws Exception
    { PreparedStatement p=connection().prepareStatement("DELETE FROM ie_parameter WHERE strategy_name=?");
      p.setString(1,strategyname);
      p.executeUpdate();
      p.close();
      p=connection().prepareStatement("INSERT INTO ie_parameter(strategy_name,contract,placeholder,value)"+
                                      " VALUES(?,?,?,?)");
      Map m;
      for (Iterator<Map> i=parameters.iterator();i.hasNext();)
      { m=i.next();
        p.setString(1,(String)m.get("strategy_name"));
        p.setString(2,(String)m.get("contract"));
        p.setString(3,(String)m.get("placeholder"));
        p.setString(4,(String)m.get("value"));
        p.executeUpdate();
      }
      p.close();
    }

    /**
     * Deletes every parameter row for this strategy and contract pair; nothing happens if none
     * match.
     */
    public void removeContract(String strategyname, String contract) throws Exception
    {
        PreparedStatement p=connection().prepareStatement("DELETE FROM ie_parameter WHERE strategy_name=? AND contract=?");
        p.setString(1,strategyname);
        p.setString(2,contract);
        p.executeUpdate();                
        p.close();
    }

    /**
     * Maps each placeholder to its value for one strategy and contract. A repeated placeholder
     * keeps the last row read, and the result is an empty map when there are no rows.
     */
    public Map getParameterValues(String strategyname, String contract) throws Exception
    {
        PreparedStatement p=connection().prepareStatement("Select placeholder,value FROM ie_parameter WHERE strategy_name=? AND contract=?");
        p.setString(1,strategyname);
        p.setString(2,contract);
        ResultSet r=p.executeQuery();
        Map m=new HashMap();
        while(r.next())
        {
            m.put(r.getString("placeholder"),r.getString("value"));
        }
        r.close();
        p.close();
        return m;        
       
    }

    /**
     * Looks up by name without the folder join, so unlike getStrategy(int) the map has no
     * folder_name; it returns the first match, or null.
     */
    public Map getStrategy(String strategyname) throws Exception
    { PreparedStatement p=connection().prepareStatement("Select * "+
                                                             " FROM  ie_strategy"+
                                                             " WHERE  strategy_name=?");
      p.setString(1,strategyname);
      ResultSet r=p.executeQuery();
      Map m=null;
      if (r.next())
      { m=(new BasicRowProcessor()).toMap(r);
      }
      r.close(); p.close();
      return m;
    }

    /**
     * The list starts with the literal '' so the IN clause is never empty. Two names give IN
     * ('',?,?), and an empty Vector gives IN (''), which matches only a strategy whose name is the
     * empty string.
     */
    public Vector getStrategies(Vector vstrategynames) throws Exception
    {  String strlist="''";
       // one placeholder per strategy name
       for (Iterator i=vstrategynames.iterator();i.hasNext();i.next()) strlist+=",?";
       PreparedStatement p=connection().prepareStatement("Select * "+
                                                              " FROM  ie_strategy WHERE strategy_name IN ("+strlist+") ORDER BY strategy_name ");
       int idx=1;
       // Binding starts at 1 to match the first ?; String.valueOf turns a non-String element into
       // its text and a null element into "null".
       for (Iterator i=vstrategynames.iterator();i.hasNext();) p.setString(idx++,String.valueOf(i.next()));
       ResultSet r=p.executeQuery();
       Vector vstrategies=new Vector();
       while(r.next()) { vstrategies.add((new BasicRowProcessor()).toMap(r)); }
       r.close(); p.close();
       return vstrategies;
    }

    /**
     * Returns the identity value generated for the new row, or 0 if the driver returns no key.
     * parent_strategy is not set here.
     */
    public int createStrategy(int folderid, String strategyname, String programme) throws Exception
    { PreparedStatement p=connection().prepareStatement("INSERT INTO ie_strategy(folder_id,strategy_name,file_name) VALUES(?,?,?)",Statement.RETURN_GENERATED_KEYS);
      p.setInt(1,folderid);
      p.setString(2,strategyname);
      p.setString(3,programme);
      p.executeUpdate();
      int id=0;
      ResultSet ret=p.getGeneratedKeys();
      if (ret.next()) { id=ret.getInt(1); }
      p.close();
      return id;
    }

    /**
     * Inserts a child that refers to its parent by name only; folder_id and file_name are not set,
     * so the child has no folder of its own.
     */
    public int createChildStrategy(String parentStrategy, String strategyname) throws Exception
    { PreparedStatement p=connection().prepareStatement("INSERT INTO ie_strategy(parent_strategy,strategy_name) VALUES(?,?)",Statement.RETURN_GENERATED_KEYS);
      p.setString(1,parentStrategy);
      p.setString(2,strategyname);
      p.executeUpdate();
      int id=0;
      ResultSet ret=p.getGeneratedKeys();
      if (ret.next()) { id=ret.getInt(1); }
      p.close();
      return id;
    }

    /**
     * Returns the id of the first folder with this exact name, or 0 when none exists.
     */
    public int getFolderID(String foldername) throws Exception
    { PreparedStatement p=null;
      p=connection().prepareStatement("Select * FROM ie_folder WHERE folder_name=?");
      p.setString(1,foldername);
      ResultSet r=p.executeQuery();
      int id=0;
      if (r.next()) id=r.getInt("id");
      r.close(); p.close();
      return id;
    }

    /**
     * Returns the generated id of the new folder, or 0 if the driver returns no key.
     */
    public int createFolder(String foldername, String ug) throws Exception
    { PreparedStatement p=connection().prepareStatement("INSERT INTO ie_folder(folder_name,group_uid) VALUES(?,?)",Statement.RETURN_GENERATED_KEYS);
      p.setString(1,foldername);
      p.setString(2,ug);
      p.executeUpdate();
      ResultSet ret=p.getGeneratedKeys();
      int id=0;
      if (ret.next()) { id=ret.getInt(1); }
      p.close();
      return id;
    }
    
    /**
     * Lists only the folders belonging to group ug, sorted by name.
     */
    public List listOfFolders(String ug) throws Exception
    { PreparedStatement p=null;
      p=connection().prepareStatement("Select * FROM ie_folder WHERE group_uid=?  ORDER BY folder_name");
      p.setString(1,ug);
      ResultSet r=p.executeQuery();
      Vector<Map> v=new Vector<Map>();
      while(r.next()) v.add((new BasicRowProcessor()).toMap(r));
      r.close(); p.close();
      return v;
    }

    /**
     * dbcontract and dbcommodity are database names written into the query text with SQL Server's
     * db..table form, since names cannot be bound as parameters. Rows are kept only for
     * commodities listed in commodityRef and for the date dbo.udf_GetPrevNextWorkDay returns for
     * today with 'Previous'. Each map holds contract and commodity, ordered by commodity, YEAR and
     * MONTH.
     */
    public Vector getContractTree(String dbcontract, String dbcommodity) throws Exception
    {  String qry=" SELECT contract,commodity as commodity FROM "+dbcontract+"..tblContractAllocation "+
       " WHERE commodity in (SELECT commodity from "+dbcommodity+"..commodityRef) "+
       " AND date=dbo.udf_GetPrevNextWorkDay(CONVERT(DATE,GETDATE(),101),'Previous') "+
       " ORDER BY commodity, [YEAR] ASC,[MONTH] ASC  ";

       // The statement is not kept in a variable, so it is reached later through r.getStatement().
       ResultSet r=connection().prepareStatement(qry).executeQuery();
       Vector ctRecs=new Vector();

       while(r.next())
         { Map m=(new BasicRowProcessor()).toMap(r);
           ctRecs.add(m);
         }
       // Closing the statement also closes its ResultSet under JDBC rules.
       r.getStatement().close();
       return ctRecs;
    }

    /**
     * Returns commodity names from the named database's commodityRef in orderNo order; dbname is
     * placed into the query text.
     */
    public Vector<String> getCommodityTree(String dbname) throws Exception
    {  String qry="SELECT commodity "+
                       "from "+dbname+"..commodityRef "+
                       "ORDER BY orderNo"; 
       ResultSet r=connection().prepareStatement(qry).executeQuery();
       Vector<String> com=new Vector();
       while(r.next()) 
         { com.add(r.getString("commodity")); }
       r.getStatement().close();
       return com;
    }     

    /**
     * True when at least one strategy names parentname as its parent; only the first row is
     * checked.
     */
    public boolean isParent(String parentname) throws Exception
    { boolean ret=false;
      PreparedStatement p=connection().prepareStatement("select * from ie_strategy where parent_strategy=?");
      p.setString(1,parentname);
      ResultSet r=p.executeQuery();
      if (r.next()) ret=true;
      r.close(); p.close();
      return ret;
    }    

}
