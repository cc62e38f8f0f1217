/*
 * Reads and writes the SQL Server tables for R functions, folders, function groups, tags, folder
 * dependencies and peer package versions, using the JDBC connection that connection() in the
 * parent class supplies. Most read methods turn each result row into a column-name map with
 * BasicRowProcessor.toMap and return them in a Vector or ArrayList. Tag names are joined into one
 * "stags" column by a correlated subquery using FOR XML PATH(''). Display order lives in
 * disp_order columns that the reorder methods rewrite from array position. The multi-step writes
 * for peer packages and package tags switch off auto-commit, commit at the end, roll back and
 * rethrow on any exception, and always switch auto-commit back on.
 */
package com.fe.db.sqlserver;

import com.fe.data.PeerPackage;
import com.fe.db.RFunctionDB;
import com.fe.db.SchedulerDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.log4j.Logger;

public class RFunctionDBSQL extends RFunctionDB {
	/**
	 * Used only for the debug messages written by addTag4Package and removeTag4Package.
	 */
	private Logger log = Logger.getLogger(RFunctionDBSQL.class);

	@Override
	public String getFolderName(int folder_id) throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement("Select folder_name  FROM  folder  WHERE id=?");
		ps.setInt(1, folder_id);
		ResultSet rs = ps.executeQuery();
		String rtn = null;
		while (rs.next()) {
			rtn = rs.getString(1);
		}
		rs.close();
		ps.close();
		return rtn;
	}

	@Override
	public void updateWikiDone(int function_id, int is_wiki_done) throws Exception {

		String query = "UPDATE r_function set is_wiki_done=? where  id=?";
		PreparedStatement ps = connection().prepareStatement(query);
		ps.setInt(1, is_wiki_done);
		ps.setInt(2, function_id);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public void updateFunctionOrder(int[] function_ids) throws Exception {
		String query = "UPDATE r_function set disp_order=? where  id=?";
		PreparedStatement ps = connection().prepareStatement(query);

		for (int i = 0; i < function_ids.length; i++) {
			ps.setInt(1, i + 1);
			ps.setInt(2, function_ids[i]);
			ps.executeUpdate();
		}
	}

	@Override
	public void updateFunctionDeleted(int function_id) throws Exception {
		String query = "UPDATE r_function set deletedon=? where  id=?";
		PreparedStatement ps = connection().prepareStatement(query);
		ps.setTimestamp(1, new Timestamp(
				(new java.util.Date()).getTime()));
		ps.setInt(2, function_id);
		ps.executeUpdate();
	}

	@Override
	public void updateFolderOrder(int[] folder_ids) throws Exception {
		String query = "UPDATE folder set disp_order=? where  id=?";
		PreparedStatement ps = connection().prepareStatement(query);

		for (int i = 0; i < folder_ids.length; i++) {
			ps.setInt(1, i + 1);
			ps.setInt(2, folder_ids[i]);
			ps.executeUpdate();
		}
	}
	
	@Override
	public List listRFunctions() throws Exception {
		String query = " Select a.*,";
		// deleteddays is the whole number of days since deletedon, or 7 when deletedon is null: a
		// function stamped two days ago gives 2, one never deleted gives 7.
		query += "ISNULL(datediff(day,a.deletedon,getdate()),7) as deleteddays, ";
		query += "b.folder_name,d.tagname as owner_tag,";
		// FOR XML PATH('') joins the sorted tag names into one string with ", " after each name,
		// so tags "a" and "b" give "a, b, " with a trailing separator.
		query += "(select cast(tags.tagname+', ' as VARCHAR(MAX)) from function_tags as st "; 
		query += " left outer join tags on tags.id=st.tag_id ";
		query += "  where st.function_id=a.id  order by tags.tagname FOR xml path('') ) as stags ";
		query += " FROM  r_function as a ";
		query += " left outer join folder as b on a.folder_id=b.id ";
		query += " left outer join function_group as c on c.group_uid=b.group_uid ";
		query += " left outer join tags as d on d.id=a.owner_tag_id ";
		// Sorts by group order, then folder order, then function order, with the name as the final
		// tiebreak. The outer joins keep functions without a folder or group, and their null order
		// keys sort first in ascending SQL Server order.
		query += " order by c.disp_order,b.disp_order,a.disp_order,a.function_name ";

		PreparedStatement ps = connection().prepareStatement(query);
		ResultSet rs =  ps.executeQuery();
		
		Vector rtn = new Vector();
		while (rs.next()){
			// Each row becomes a map keyed by column label, so every column of r_function plus the
			// computed ones appear as keys.
			rtn.add(new BasicRowProcessor().toMap(rs));			
		}
		rs.close();
		ps.close();
		return rtn;
	}

	@Override
	public List listAllRFunctionNames() throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"Select function_name  FROM  r_function ");
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(rs.getString(1));
		}
		return rtn;
	}

	@Override
	public List listAllRScriptNames(int folder_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"Select script_file FROM  r_function where folder_id=? order by disp_order");
		ps.setInt(1, folder_id);
		ResultSet rs = ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(rs.getString(1));
		}
		return rtn;
	}

	@Override
	public List autoCompleteFunctions(String keyword) throws Exception {
		String theme = null;
		// "theme:keyword" or "theme:" selects functions tagged with the theme
		if (keyword.contains(":")) {
			// Splits "theme:keyword" into both parts: "stats:lin" gives theme "stats" and keyword
			// "lin", and "a:b:c" gives theme "a" and keyword "b". For ":lin" the theme becomes the
			// empty string.
			if (keyword.split(":").length > 1) {
				theme = keyword.split(":")[0];
				keyword = keyword.split(":")[1];
			}
		}
		// For "stats:" split drops the trailing empty piece, so length is 1, the first block is
		// skipped, and this block sets theme "stats" and searches by theme alone with no name
		// filter.
		if (keyword.contains(":")) {
			if (keyword.split(":").length == 1) {
				theme = keyword.split(":")[0];
				keyword = null;
			}
		}
		String query = "select a.id,a.function_name,c.group_name,b.folder_name,a.last_modified, ";
		query +=" (select cast(tags.tagname+', ' as VARCHAR(MAX)) from function_tags as st ";
		query += " left outer join tags on tags.id=st.tag_id ";
		query += " WHERE st.function_id=a.id  order by tags.tagname FOR xml path('') ) as stags ";
		query += " from r_function as a ";
		query += " left outer join folder as b on a.folder_id=b.id ";
		query +=" left outer join function_group as c on b.group_uid = c.group_uid ";
		// This also drops functions whose folder has no group, because comparing a null group_uid
		// with 'trash' is not true.
		query += " where c.group_uid <> 'trash' ";
		if (keyword != null) {
			query += " AND a.function_name like ? ";
		}
		if (theme != null) {
			// Keeps only functions linked to the tag whose name is the theme with the "thm-"
			// prefix added, bound below.
			query += "	 AND a.id in (select function_id from function_tags ";
			query += " left outer join tags on function_tags.tag_id = tags.id ";
			query += "where tags.tagname=? ) ";
		}
		query += " order by c.disp_order, b.disp_order,a.disp_order ";

		PreparedStatement ps = connection().prepareStatement(query);
		// Parameters are bound in the same order their clauses were appended, keyword first and
		// theme second, so both conditional blocks must keep that order.
		int index = 1;
		if (keyword != null) {
			// Wrapping in % makes this a substring match: "lin" matches a name such as
			// "fit_linear".
			ps.setString(index++, "%" + keyword + "%");
		}
		if (theme != null) {
			ps.setString(index++, "thm-" + theme.trim());
		}
		ResultSet rs =  ps.executeQuery();
		ArrayList rtn = new ArrayList();
		while (rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs));
		}
		rs.close();
		ps.close();
		return rtn;
	}

	@Override
	public List<Map> listOfFunctions(int folder_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"Select * FROM  r_function where folder_id=? order by disp_order");
		ps.setInt(1, folder_id);
		ResultSet rs = ps.executeQuery();
		ArrayList rtn = new ArrayList();
		while (rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs));
		}
		return rtn;
	}

	@Override
	public Map getRFunction(int function_id) throws Exception {
		String query = "Select a.*,b.folder_name,ISNULL(datediff(day,a.deletedon,getdate()),7) as deleteddays ,b.folder_name,c.tagname as owner_tag, (select cast(tags.tagname+', ' as VARCHAR(MAX)) from function_tags as st "; 
		query += " left outer join tags on tags.id=st.tag_id ";
		query += "  where st.function_id=a.id  order by tags.tagname FOR xml path('') ) as stags  FROM  r_function as a ";
		query += " left outer join tags as c on c.id=a.owner_tag_id ";
		query += " left outer join folder as b on a.folder_id=b.id ";
		query += " WHERE  a.id=? ORDER BY a.function_name ";

		PreparedStatement ps = connection().prepareStatement(query);
		ps.setInt(1, function_id);
		ResultSet rs =  ps.executeQuery();
		Map rtn = null;
		if (rs.next()) {
			rtn = new BasicRowProcessor().toMap(rs);
		} 
		return rtn;
	}

	@Override
	public Map getRFunctionForScriptFile(String scriptfile) throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement(
						"Select a.*,b.folder_name,(select cast(tags.tagname+', ' as VARCHAR(MAX)) from function_tags as st "
						+ " left outer join tags on tags.id=st.tag_id  "
						+ " where st.function_id=a.id  order by tags.tagname FOR xml path('') ) as stags  "
								+ " FROM  r_function as a left outer join folder as b on a.folder_id=b.id WHERE  a.script_file=? ORDER BY a.function_name ");
		ps.setString(1, scriptfile);
		ResultSet rs =  ps.executeQuery();
		Map rtn = null;
		if (rs.next()) {
			rtn = new BasicRowProcessor().toMap(rs);
		} 
		return rtn;
	}

	@Override
	public Vector getRFunctions(Vector functionnames) throws Exception {
		String sfunc = "''";
		String query = "";
		Iterator i = functionnames.iterator();
		while (i.hasNext()) {
			i.next();
			sfunc += ",?";
		}
		query += " Select a.*,ISNULL(datediff(day,a.deletedon,getdate()),7) as deleteddays ,b.folder_name,";
		query +="(select cast(tags.tagname+', ' as VARCHAR(MAX)) from function_tags as st ";
		query +=" left outer join tags on tags.id=st.tag_id   where st.function_id=a.id ";
		query += " order by tags.tagname FOR xml path('') ) as stags ";
		query += " FROM  r_function as a ";
		query += " left outer join folder as b on a.folder_id=b.id ";
		query += " WHERE  a.function_name IN (" + sfunc + ") ORDER BY a.function_name ";

		PreparedStatement ps = connection().prepareStatement(query);
		int index = 1;
		i = functionnames.iterator();
		while (i.hasNext()) {
			ps.setString(index++, String.valueOf(i.next()));
		}
		ResultSet rs =  ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs)); 
		} 
		return rtn;
	}

	@Override
	public List listFunctionGroups() throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"Select * from function_group ORDER BY disp_order");
		ResultSet rs =  ps.executeQuery();
		Vector rtn = new Vector();
		while(rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs));
		}
		return rtn;
	}

	@Override
	public Map getRFunction(String function_name) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"Select *  FROM  r_function WHERE  function_name=?");
		ps.setString(1, function_name);
		ResultSet rs =  ps.executeQuery();
		Map rtn = null;
		if (rs.next()) {
			rtn = new BasicRowProcessor().toMap(rs);
		} 
		return rtn;
	}

	@Override
	public int createFunction(int folder_id, String functionname,
			String path, int func_type) throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement(
						"INSERT INTO r_function(folder_id,function_name,script_file,last_modified,is_class) VALUES(?,?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS);
		ps.setInt(1, folder_id);
		ps.setString(2, functionname);
		ps.setString(3, path);
		ps.setTimestamp(4, new Timestamp((new java.util.Date())
				.getTime()));
		ps.setInt(5, func_type);

		ps.executeUpdate();
		
		int id = 0;
		ResultSet generatedKeys = ps.getGeneratedKeys();
        if (generatedKeys.next()) {
            id = generatedKeys.getInt(1);
        }
		ps.close();
		return id;
	}

	@Override
	public void renameFunction(int function_id, String functionname,
			String script_file) throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement(
						"UPDATE r_function SET function_name=?,script_file=?,last_modified=? WHERE id=?");
		ps.setString(1, functionname);
		ps.setString(2, script_file);
		ps.setTimestamp(3, new Timestamp((new java.util.Date())
				.getTime()));
		ps.setInt(4, function_id);
		ps.executeUpdate();
	}

	@Override
	public void updatedOwnerIDNow(int owner_id, int function_id)
			throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement(
						"UPDATE r_function SET last_modified=?,owner_tag_id=? WHERE id=?");
		ps.setTimestamp(1, new Timestamp((new java.util.Date())
				.getTime()));
		ps.setInt(2, owner_id);
		ps.setInt(3, function_id);
		ps.executeUpdate();
	}

	@Override
	public void deleteFunction(int function_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"DELETE r_function  WHERE id=?");
		ps.setInt(1, function_id);
		ps.executeUpdate();
		PreparedStatement ps2 = connection().prepareStatement(
				"DELETE function_tags  WHERE function_id=?");
		ps2.setInt(1, function_id);
		ps2.executeUpdate();

	}

	@Override
	public void updateFunctionFolder(int function_id, int new_folder_id)
			throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"UPDATE r_function SET folder_id=? WHERE id=?");
		ps.setInt(1, new_folder_id);
		ps.setInt(2, function_id);
		ps.executeUpdate();
		ps.close();
		PreparedStatement ps1 = connection()
				.prepareStatement(
						"update r_function set disp_order=(select max(disp_order)+1 from r_function where folder_id=?) where id=?");
		ps1.setInt(1, new_folder_id);
		ps1.setInt(2, function_id);
		ps1.executeUpdate();
		ps1.close();
	}

	@Override
	public void updateLock(int function_id, String lockedby) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"UPDATE r_function SET lockedby=? WHERE id=?");
		ps.setString(1, lockedby);
		ps.setInt(2, function_id);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public List listOfFolders() throws Exception {
		PreparedStatement ps = null;
		String query = "Select a.*,";
		query += " (select cast(tags.tagname+', ' as VARCHAR(MAX)) from folder_tags as st ";
		query += " left outer join tags on tags.id=st.tag_id "; 
		query += " where st.folder_id=a.id  order by tags.tagname FOR xml path('') ) as stags ";

		query += " FROM folder as a left outer join function_group as b on b.group_uid = a.group_uid ORDER BY b.disp_order,a.disp_order ";
		ps = connection().prepareStatement(query);
		ResultSet rs =  ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs)); 
		} 
		return rtn;

	}

	@Override
	public List listOfFolders(String group_id) throws Exception {
		PreparedStatement ps = null;
		 
		ps = connection().prepareStatement(
				"Select *,(select cast(tags.tagname+', ' as VARCHAR(MAX)) from folder_tags as st "
				+ " left outer join tags on tags.id=st.tag_id  where st.folder_id=a.id  order by tags.tagname FOR xml path('') ) as stags  "
						+ " FROM folder as a WHERE group_uid=?  ORDER BY disp_order");
		ps.setString(1, group_id);
		ResultSet rs =  ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(new BasicRowProcessor().toMap(rs)); 
		} 
		return rtn;

	}

	@Override
	public void moveFolder(int folder_id, String new_group_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"UPDATE folder SET group_uid = ? WHERE  id=?");
		ps.setString(1, new_group_id);
		ps.setInt(2, folder_id);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public int getFolderID(String folder_name) throws Exception {
		PreparedStatement ps = null;
		ps = connection().prepareStatement(
				"Select * FROM folder WHERE folder_name=?");
		ps.setString(1, folder_name);
		ResultSet rs =  ps.executeQuery();
		int rtn = 0;
		if (rs.next()) {
			rtn = rs.getInt("id");
		} 
		return rtn;

	}

	@Override
	public int createFolder(String folder, String new_group_id)
			throws Exception {
		PreparedStatement ps = connection()
				.prepareStatement(
						"INSERT INTO folder(folder_name,group_uid) VALUES(?,?)",
						Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, folder);
		ps.setString(2, new_group_id);
		ps.executeUpdate(); 
		ResultSet generatedKeys = ps.getGeneratedKeys();
		int id = 0;
        if (generatedKeys.next()) {
            id = generatedKeys.getInt(1);
        }
        ps.close(); 
		return id;
	}

	@Override
	public void renameFolder(int folder_id, String foldername) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"UPDATE folder SET folder_name = ? WHERE  id=?");
		ps.setString(1, foldername);
		ps.setInt(2, folder_id);
		ps.executeUpdate();
		ps.close(); 
	}

	@Override
	public void removeFolder(int folder_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"DELETE FROM folder WHERE  id=?");
		ps.setInt(1, folder_id);
		ps.executeUpdate(); 
		ps.close(); 
	}

	@Override
	public Vector getTags() throws Exception {
		Vector rtn = new Vector();
		PreparedStatement ps = connection().prepareStatement(
				"select * FROM tags ORDER BY tagname");
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			rtn.add(new BasicRowProcessor().toMap(rs));
		}
		return rtn;
	}

	@Override
	public Vector getTagIds4Function(int function_id) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"select tag_id FROM function_tags WHERE function_id=?");
		ps.setInt(1, function_id);
		ResultSet rs=ps.executeQuery();
		Vector rtn = new Vector();
		while (rs.next()) {
			rtn.add(rs.getInt("tag_id"));
		}
		return rtn;
	}

	@Override
	public ArrayList getTagIds4Folder(int folder_id, String tablename)
			throws Exception {

		PreparedStatement ps = connection().prepareStatement(
				"select tag_id FROM " + tablename + " WHERE folder_id=?");
		ps.setInt(1, folder_id);
		ResultSet rs=ps.executeQuery();
		ArrayList rtn = new ArrayList();
		while (rs.next()) {
			rtn.add(rs.getInt("tag_id"));
		}
		return rtn;
	}

	@Override
	public List getThemeTags4Folder(int folder_id) throws Exception {
		String q = "select replace(b.tagname,'thm-','') as theme FROM folder_tags as a ";
		q += "left outer join " + getTagTable() + " as b on a.tag_id=b.id ";  
		q += "where a.folder_id=? ";
		q += "and left(b.tagname,4)='thm-' ";  
		
		PreparedStatement ps = connection().prepareStatement(q);
		ps.setInt(1, folder_id);
		ResultSet rs=ps.executeQuery();
		ArrayList rtn = new ArrayList();
		while (rs.next()) {
			rtn.add(rs.getString("theme"));
		}
		return rtn;
	}

	@Override
	public void updateTagIds4Folder(int folder_id, List tag_ids,
			int removeExisting, String tablename) throws Exception {

		if (SchedulerDB.REMOVE_BEFORE_UPDATE == removeExisting) {
			PreparedStatement ps = connection().prepareStatement(
					"DELETE FROM " + tablename + " WHERE folder_id=?");
			ps.setInt(1, folder_id);
			ps.executeUpdate();
			ps.close();
		}
		PreparedStatement ps1 = connection().prepareStatement(
				"INSERT INTO " + tablename + "(folder_id,tag_id) VALUES(?,?)");

		Iterator i = tag_ids.iterator();

		while (i.hasNext()) {
			ps1.setInt(1, folder_id);
			ps1.setInt(2, Integer.parseInt(((String) i.next())));
			ps1.executeUpdate();
		}
		ps1.close();

	}

	@Override
	public void updateLast2UsersTag(int function_id, int user_tagid)
			throws Exception {

		// keep only the two most recent user tags of the function: its latest other one and the given one
		String query = "DELETE FROM  function_tags  WHERE id IN (SELECT st.id FROM function_tags as st ";
		query += " LEFT OUTER JOIN tags  on tags.id=st.tag_id ";
		query += " WHERE st.id NOT IN( ";
		query += "   select top 1 st1.id from function_tags as st1 ";
		query += "   left outer join tags as t1 on t1.id=st1.tag_id  ";
		query += "   WHERE LEFT(t1.tagname,4)='usr-' AND st1.function_id=st.function_id AND st1.tag_id<>? ";
		query += "   order by st1.id desc ";
		query += " ) ";
		query += " AND LEFT(tags.tagname,4)='usr-' AND st.function_id=? )";

		// The subquery keeps the newest "usr-" link, by highest id, whose tag is not user_tagid;
		// every other "usr-" link of the function is deleted, non-"usr-" tags are left alone. With
		// links 3 (A), 5 (B) and 8 (C) and user_tagid A, link 8 stays and 3 and 5 go.
		PreparedStatement ps = connection().prepareStatement(query);
		ps.setInt(1, user_tagid);
		ps.setInt(2, function_id);
		ps.executeUpdate();
		ps.close();

		// Also clears the given tag if it is linked without the "usr-" prefix, so the insert below
		// leaves exactly one link, and it gets the highest id and counts as newest on the next
		// call.
		PreparedStatement ps2 = connection().prepareStatement(
				"DELETE FROM function_tags WHERE function_id=? AND tag_id=?");
		ps2.setInt(1, function_id);
		ps2.setInt(2, user_tagid);
		ps2.executeUpdate();

		PreparedStatement ps1 = connection().prepareStatement(
				"INSERT INTO function_tags(function_id,tag_id) VALUES(?,?)");
		ps1.setInt(1, function_id);
		ps1.setInt(2, user_tagid);
		ps1.executeUpdate();
		ps1.close();
	}

	@Override
	public int addIfTagNotExist(String tagname) throws Exception {
		PreparedStatement ps = connection().prepareStatement(
				"select * FROM tags WHERE tagname=?");
		ps.setString(1, tagname);
		ResultSet rs=ps.executeQuery();
		int id = 0;
		if (rs.next()) {
			id = rs.getInt("id");
		} else {
			PreparedStatement ps1=connection().prepareStatement("insert into tags(tagname) values(?)", Statement.RETURN_GENERATED_KEYS);
			ps1.setString(1, tagname);
			ps1.executeUpdate();
			ResultSet generatedKeys = ps1.getGeneratedKeys();
			if (generatedKeys.next()) {
				id = generatedKeys.getInt(1);
			}
		}
		return id;
	}

	@Override
	public void addTagIds4Function(int function_id, int tag_id)
			throws Exception {

		PreparedStatement ps = connection().prepareStatement(
				"DELETE FROM function_tags WHERE function_id=? and tag_id=?");
		ps.setInt(1, function_id);
		ps.setInt(2, tag_id);
		ps.executeUpdate();
		ps.close();

		PreparedStatement ps1 = connection().prepareStatement(
				"INSERT INTO function_tags(function_id,tag_id) VALUES(?,?)");
		ps1.setInt(1, function_id);
		ps1.setInt(2, tag_id);
		ps1.executeUpdate();
		ps1.close();
	}

	@Override
	public void removeTagIds4Function(int function_id, int tag_id)
			throws Exception {

		PreparedStatement ps = connection().prepareStatement(
				"DELETE FROM function_tags WHERE function_id=? and tag_id=?");
		ps.setInt(1, function_id);
		ps.setInt(2, tag_id);
		ps.executeUpdate();
		ps.close();

	}

	@Override
	public void setGroupOrder(Vector groupids) throws Exception {

		PreparedStatement ps1 = connection().prepareStatement(
				"UPDATE function_group SET disp_order=? WHERE group_uid=?");

		int count = 0;
		Iterator<String> i = groupids.iterator();
		while (i.hasNext()) {
			ps1.setInt(1, (count++));
			ps1.setString(2, i.next());
			ps1.executeUpdate();
		}
	}

	@Override
	public Map getAllFunctionNamesID(String wherecond) throws Exception {

		String query = "select id,function_name from r_function ";
		if (wherecond != null && !wherecond.equals("")) {
			query += " WHERE " + wherecond;
		}
		PreparedStatement ps = connection().prepareStatement(query);
		ResultSet rs =  ps.executeQuery();
		Map h = new HashMap();
		while (rs.next()) {
			Integer id = rs.getInt("id");
			String fname = rs.getString("function_name");
			h.put(id, fname);
		}
		return h;
	}

	@Override
	public boolean updatePeerPackage(String peername, ArrayList<PeerPackage> plist) throws Exception {

		try{
			connection().setAutoCommit(false);
			
			PreparedStatement ps = connection().prepareStatement(
				"DELETE FROM peer_packages WHERE peername=?");
	
			ps.setString(1, peername);
			ps.executeUpdate();
			ps.close();
			
			PreparedStatement ps1 = connection().prepareStatement(
				"INSERT INTO peer_packages(peername,packagename,version,lastchecked) VALUES(?,?,?,?)");
			
			Iterator<PeerPackage> i = plist.iterator();
			while(i.hasNext()){
				PeerPackage pp = i.next();  
				
				ps1.setString(1, peername);
				ps1.setString(2, pp.getPackagename());
				ps1.setString(3, pp.getVersion());
				
				ps1.setTimestamp(4,new Timestamp(pp.getLastchecked().getTime()));
				
				ps1.executeUpdate();
				
			} 
			ps1.close();
			connection().commit();
			return true;
		}catch(Exception e){
			connection().rollback();
			throw e;
		}finally{
			connection().setAutoCommit(true);
		}
		
		
	}

	@Override
	public Map getPackageInfo(String pname) throws Exception {

		/*
		 * list of version and the peer containing the respective version
		 */
		String query = "select a.version, ";
		// This placeholder comes first in the text, so the first binding goes to the subquery and
		// the second to the outer WHERE; both receive the same package name.
		query += " (select cast(b.peername+', ' as VARCHAR(MAX)) from peer_packages as b where b.packagename=? and b.version=a.version for xml path('')) as peers ";
		query += " from peer_packages as a";
		query += " where a.packagename=? ";
		query += " group by a.version";

		PreparedStatement ps1 = connection().prepareStatement(query);
		ps1.setString(1, pname);
		ps1.setString(2, pname + "");
		ResultSet rs =  ps1.executeQuery();

		// LinkedHashMap keeps the row order of the result set, which has no ORDER BY.
		LinkedHashMap<String, String> res = new LinkedHashMap<String, String>();
		while (rs.next()) {
			String version = rs.getString("version");
			String peers = rs.getString("peers");
			// Cuts the joined peer list at its last comma to drop the trailing separator: "p1, p2,
			// " becomes "p1, p2".
			peers = peers.substring(0, peers.lastIndexOf(","));

			res.put(version, peers);
		}
		rs.close();
		ps1.close();

		return res;

	}
	
	@Override
	public List getDefaultHierarchyDependsIds(String pname) throws Exception {
		
		// ids of all folders ordered before the named folder
		String query = "";
		// Walks all folders in group order and then folder order, collecting ids until the first
		// folder named pname. Folders A, B, C with pname "B" give [id of A]; if no folder matches,
		// every folder id is returned.
		query += "select a.id,a.folder_name from folder as a ";
		query += " left outer join function_group as b on a.group_uid = b.group_uid ";
		query += " order by b.disp_order, a.disp_order  ";
		
		PreparedStatement ps1 = connection().prepareStatement(query);
		ResultSet rs =  ps1.executeQuery();
	
		ArrayList res = new ArrayList();
		boolean cont = true;
		while (rs.next() && cont) {
			Integer id = rs.getInt("id");
			String packname = rs.getString("folder_name");
			if(packname.equals(pname)){
				cont=false;
			}else{
				res.add(id);
			}
			
		}
		return res;

	}
	
	@Override
	public List listRelatedFolderIds(int parent_folder) throws Exception {
		
		String query = "select related_folder_id from folder_dependencies where folder_id=?";
		
		PreparedStatement ps1 = connection().prepareStatement(query);
		ps1.setInt(1, parent_folder);
		ResultSet rs =  ps1.executeQuery();
	
		ArrayList res = new ArrayList();
		while (rs.next()) {
			Integer id = rs.getInt("related_folder_id");
				 
			res.add(id);
			
		}
		return res;
	}

	@Override
	public void updateRelatedFolderIds(int folder_id, List<Integer> ids) throws Exception {
		
		PreparedStatement ps1 = connection().prepareStatement("DELETE from folder_dependencies where folder_id=?");
		ps1.setInt(1, folder_id);
		ps1.executeUpdate();
		ps1.close(); 
		
		PreparedStatement ps = connection().prepareStatement(
						"INSERT INTO folder_dependencies(folder_id,related_folder_id) VALUES(?,?)");
		
		Iterator<Integer> i = ids.iterator();
		while(i.hasNext()){
			
			ps.setInt(1, folder_id);
			ps.setInt(2, i.next());
			ps.executeUpdate();
		}
		ps.close(); 
		
	}

	@Override
	public void addTag4Package(int tag_id, int[] function_ids, boolean make_owner_also) throws Exception {
		
		try{
			connection().setAutoCommit(false);
			
			PreparedStatement ps = connection().prepareStatement("DELETE FROM function_tags WHERE function_id=? and tag_id=?");
			PreparedStatement ps1 = connection().prepareStatement("insert into function_tags(function_id,tag_id)  VALUES(?,?)");
			PreparedStatement ps2 = connection().prepareStatement("UPDATE r_function SET owner_tag_id=? WHERE id=?");
		
			for (int i = 0; i < function_ids.length; i++) {
				
				ps.setInt(1, function_ids[i]);
				ps.setInt(2, tag_id);
				ps.executeUpdate();
				log.debug("tags deleted");
				
				ps1.setInt(1, function_ids[i]);
				ps1.setInt(2, tag_id);
				ps1.executeUpdate();
				log.debug("tags added");
				
				if(make_owner_also) {
					ps2.setInt(1, tag_id);
					ps2.setInt(2, function_ids[i]);
					ps2.executeUpdate();
				}
			}
	
			ps.close();
			ps1.close();
			ps2.close();
			
			connection().commit();
		}catch(Exception e){
			connection().rollback();
			throw e;
		}finally{
			connection().setAutoCommit(true);
		}
	}
	
	
	@Override
	public void removeTag4Package(int tag_id, int[] function_ids) throws Exception {
		try{
			connection().setAutoCommit(false);
			 
			connection().setAutoCommit(false);
			for (int i = 0; i < function_ids.length; i++) {
				
				PreparedStatement ps = connection().prepareStatement("DELETE FROM function_tags WHERE function_id=? and tag_id=?");
				ps.setInt(1, function_ids[i]);
				ps.setInt(2, tag_id);
				ps.executeUpdate();
				ps.close();
				log.debug("tags deleted");
				
				// if the removed tag owned the function, owner falls back to the oldest remaining tag
				PreparedStatement ps2 = connection().prepareStatement("update r_function set owner_tag_id=(select  top 1 tag_id from function_tags where function_id=r_function.id order by id)	" +
						" where id=? and owner_tag_id=?");
				ps2.setInt(1, function_ids[i]);
				ps2.setInt(2, tag_id);
				ps2.executeUpdate();
				ps2.close();
			}
			
			connection().commit();
		}catch(Exception e){
			connection().rollback();
			throw e;
		}finally{
			connection().setAutoCommit(true);
		}
	}
	
	@Override
	public void addNotificationTag4Package(int tag_id, int[] function_ids, boolean add_also) throws Exception {
		try{
			connection().setAutoCommit(false);
			
			PreparedStatement ps = connection().prepareStatement("DELETE FROM function_followtags WHERE function_id=? and tag_id=?");
			PreparedStatement ps1 = connection().prepareStatement("insert into function_followtags(function_id,tag_id)  VALUES(?,?)");
		
			for (int i = 0; i < function_ids.length; i++) {
				
				ps.setInt(1, function_ids[i]);
				ps.setInt(2, tag_id);
				ps.executeUpdate();
				
				if(add_also) {
					ps1.setInt(1, function_ids[i]);
					ps1.setInt(2, tag_id);
					ps1.executeUpdate();
				}
			}
	
			ps.close();
			ps1.close();
			 
			connection().commit();
		}catch(Exception e){
			connection().rollback();
			throw e;
		}finally{
			connection().setAutoCommit(true);
		}
		
	}

}
