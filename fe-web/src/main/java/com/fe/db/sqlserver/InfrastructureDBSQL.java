/*
 * Reads team-organization access data and application access lists, and keeps a per-date counter.
 * tblTeamOrganization has one row per theme, and other columns hold values per user or role.
 * getThemes4Users and getThemeByUsernameAccess take a column name from the caller, while
 * getTeamOrg reduces the rows of chosen themes to one value per column. ApplicationUserAccess
 * lookups return one access string per row. The counter is upserted into tblInfrastructureInfo
 * with MERGE.
 */
package com.fe.db.sqlserver;

import com.fe.db.InfrastructureDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InfrastructureDBSQL extends InfrastructureDB
{
    public InfrastructureDBSQL() 
    {
    }

    /**
     * columnUser names a column of tblTeamOrganization. The result is a TreeMap, sorted by theme,
     * from theme to that column's value, keeping only non-blank values. If a theme appears in
     * several rows, the last row read wins. A name that is not a column makes getString throw
     * SQLException.
     */
    public Map getThemes4Users(String columnUser) throws Exception
    {       
        ResultSet r=connection().prepareStatement("select * from tblTeamOrganization ").executeQuery();
        
        ResultSetMetaData meta=r.getMetaData();
        ArrayList vcol=new ArrayList();
        for (int i=0;i<meta.getColumnCount();i++)
           vcol.add(meta.getColumnName(i+1));

        TreeMap tmACCESS=new TreeMap();
        String val,theme;
        while(r.next())
        {
            val=r.getString(columnUser);
            theme=r.getString("theme");
            if (val!=null && !val.trim().equals(""))
            {
                tmACCESS.put(theme,val);
            }
        }
        r.getStatement().close();

        return tmACCESS;          
    }

    /**
     * For each column, keeps the non-blank value that sits earliest in vtheme. For example, with
     * vtheme [A,B,C] and rows C then A, A replaces C (index 0 < 2). A value absent from vtheme has
     * indexOf -1: it never replaces a listed value and any listed value replaces it.
     */
    public Map getTeamOrg(String filterTheme, List vtheme) throws Exception
    {
        // One ? is built per theme, so three themes give "theme in (?,?,?)".
        List<String> themes=splitInList(filterTheme);
        StringBuilder marks=new StringBuilder();
        for (int i=0;i<themes.size();i++)
        {
            if (i>0) marks.append(",");
            marks.append("?");
        }
        // With no themes the clause becomes "in (null)". No row compares equal to null, so the
        // result is an empty map.
        if (themes.isEmpty()) marks.append("null");
        String qry="select * from tblTeamOrganization where theme in ("+marks+")";
        PreparedStatement ps=connection().prepareStatement(qry);
        for (int i=0;i<themes.size();i++) ps.setString(i+1,themes.get(i));
        ResultSet r=ps.executeQuery();

        // Every column is collected, including theme itself, so the loop below picks a value for
        // each column of the result set.
        ResultSetMetaData meta=r.getMetaData();
        ArrayList vcol=new ArrayList();
        for (int i=0;i<meta.getColumnCount();i++)
        {
           vcol.add(meta.getColumnName(i+1));
        }

        String columnEname;
        String u;
        
        // Maps column name to its chosen value, sorted by column name; columns that are blank in
        // every row are absent.
        TreeMap v=new TreeMap();
        int lastIndex, currentIndex;
        while(r.next())
        {             
            for (Iterator j=vcol.iterator();j.hasNext();)
            {
                columnEname=(String)j.next();
                u=r.getString(columnEname);
    
                if (u!=null && !u.trim().equals(""))
                {            
                    if (v.get(columnEname)!=null)
                    {
                        //the current one
                        lastIndex=vtheme.indexOf((String)v.get(columnEname));

                        //the next one
                        currentIndex=vtheme.indexOf(u);

                        if (currentIndex>=0 && (lastIndex<0 || currentIndex < lastIndex))
                       {            
                           v.put(columnEname,u);
                       }
                    }
                    else
                    {
                        v.put(columnEname,u);
                    }                    
                }
            }
        }
        // The ResultSet is closed before its statement.
        r.close();
        ps.close();
        return v;
    }

    /**
     * Upserts by date with MERGE. If a row for today exists, bbCounter is added to its stored
     * count; otherwise a new row starts at bbCounter. For example, a stored 40 plus a call with 5
     * gives 45. today is bound as a string and SQL Server converts it to the column's type.
     */
    public void updateBloomberDailyCounter(String today, int bbCounter) throws Exception
    {        
        String q=" MERGE [tblInfrastructureInfo] as TARGET USING "
                +"(select ? as [date], ? as [BBGDailyCounter]) AS SOURCE "
                +"ON (TARGET.[date]=SOURCE.[date]) ";

        q+="  WHEN MATCHED THEN UPDATE SET TARGET.BBGDailyCounter=TARGET.BBGDailyCounter+SOURCE.BBGDailyCounter ";
        // SQL Server requires a MERGE statement to end with a semicolon, hence the trailing ';'.
        q+="\t WHEN NOT MATCHED THEN INSERT (date, BBGDailyCounter) values (SOURCE.date, SOURCE.BBGDailyCounter); ";


        PreparedStatement p=connection().prepareStatement(q);
        p.setString(1,today);
        p.setInt(2,bbCounter);
        p.execute();
        p.close();
    }

    /**
     * userid is used as a column name, bracket-quoted. Each row whose cell in that column is X, B
     * or C yields 'thm-' followed by the theme.
     */
    public List<String> getThemeByUsernameAccess(String userid) throws Exception
    {
        // T-SQL + joins the prefix to the theme text; the column name cannot be bound, so it is
        // spliced in already quoted.
        String q="select 'thm-'+theme from tblTeamOrganization where "+quoteIdentifier(userid)+" IN ('X','B','C')";
        PreparedStatement p=null;
        List l=new ArrayList();
        p=connection().prepareStatement(q);
        ResultSet r=p.executeQuery();
        while(r.next()) l.add(r.getString(1));
        r.close();
        p.close();
        return l;
    }

    /**
     * Returns every access value stored for this application and username, one per row, duplicates
     * included; the list is empty when there are none.
     */
    public List getAccessByAppAndUsername(String app,String username) throws Exception
    {
        PreparedStatement p=null;
        List l=new ArrayList();
        p=connection().prepareStatement("SELECT access FROM ApplicationUserAccess WHERE application=? and username=?");
        p.setString(1,app);
        p.setString(2, username);
        ResultSet r=p.executeQuery();
        while(r.next()) l.add(r.getString(1));
        r.close();
        p.close();
        return l;
    }

    /**
     * Wraps a name in brackets and doubles any ], so a]b becomes [a]]b]. String.valueOf makes a
     * null name into [null].
     */
    private static String quoteIdentifier(String name)
    {
        return "["+String.valueOf(name).replace("]","]]")+"]";
    }

    /**
     * Same lookup as getAccessByAppAndUsername, but with the application fixed in the query text
     * rather than passed in.
     */
    public List getUserPermissionNewQuery(String userid) throws Exception
    {
        PreparedStatement p=null;
        List l=new ArrayList();
        p=connection().prepareStatement("SELECT access FROM ApplicationUserAccess WHERE application='iExec' and username=?");
        p.setString(1,userid);
        ResultSet r=p.executeQuery();
        while(r.next()) l.add(r.getString(1));
        r.close();
        p.close();
        return l;
    }
}
