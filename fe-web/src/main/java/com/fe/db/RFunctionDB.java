/*
 * Declares the R function catalogue operations for a subclass to supply: folders under a group id,
 * functions in folders with order, lock, owner and wiki flags, tags on functions and folders, and
 * peer packages. Only the tag table name has a body here.
 */
package com.fe.db;

import com.fe.data.PeerPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The R function catalogue: folders, functions, tags and peer packages. */
public abstract class RFunctionDB extends SuperDB {

	/**
	 * Public and not final, so a subclass can name another tag table; here it is always "tags".
	 */
	public String getTagTable() {
		return "tags";
	}

	public abstract int addIfTagNotExist(String tagname) throws Exception;
	/**
	 * The package tag methods take one tag id and an array of function ids, so one call covers
	 * many functions.
	 */
	public abstract void addNotificationTag4Package(int tag_id, int[] function_ids, boolean add_also) throws Exception;
	public abstract void addTag4Package(int tag_id, int[] function_ids, boolean make_owner_also) throws Exception;
	public abstract void addTagIds4Function(int function_id, int tag_id) throws Exception;
	public abstract List autoCompleteFunctions(String keyword) throws Exception;
	public abstract int createFolder(String folder, String new_group_id) throws Exception;
	public abstract int createFunction(int folder_id, String functionname, String path, int func_type) throws Exception;
	public abstract void deleteFunction(int function_id) throws Exception;
	public abstract Map getAllFunctionNamesID(String wherecond) throws Exception;
	public abstract List getDefaultHierarchyDependsIds(String pname) throws Exception;
	public abstract int getFolderID(String folder_name) throws Exception;
	public abstract String getFolderName(int folder_id) throws Exception;
	public abstract Map getPackageInfo(String pname) throws Exception;
	/**
	 * A function can be looked up by name, by id or by script file, each giving a Map.
	 */
	public abstract Map getRFunction(String function_name) throws Exception;
	public abstract Map getRFunction(int function_id) throws Exception;
	public abstract Map getRFunctionForScriptFile(String scriptfile) throws Exception;
	public abstract Vector getRFunctions(Vector functionnames) throws Exception;
	public abstract ArrayList getTagIds4Folder(int folder_id, String tablename) throws Exception;
	public abstract Vector getTagIds4Function(int function_id) throws Exception;
	public abstract Vector getTags() throws Exception;
	public abstract List getThemeTags4Folder(int folder_id) throws Exception;
	public abstract List listAllRFunctionNames() throws Exception;
	public abstract List listAllRScriptNames(int folder_id) throws Exception;
	public abstract List listFunctionGroups() throws Exception;
	public abstract List listOfFolders() throws Exception;
	public abstract List listOfFolders(String group_id) throws Exception;
	public abstract List<Map> listOfFunctions(int folder_id) throws Exception;
	public abstract List listRFunctions() throws Exception;
	public abstract List listRelatedFolderIds(int parent_folder) throws Exception;
	public abstract void moveFolder(int folder_id, String new_group_id) throws Exception;
	public abstract void removeFolder(int folder_id) throws Exception;
	public abstract void removeTag4Package(int tag_id, int[] function_ids) throws Exception;
	public abstract void removeTagIds4Function(int function_id, int tag_id) throws Exception;
	public abstract void renameFolder(int folder_id, String foldername) throws Exception;
	public abstract void renameFunction(int function_id, String functionname, String script_file) throws Exception;
	public abstract void setGroupOrder(Vector groupids) throws Exception;
	/**
	 * Folder order and function order are each set from an int array of ids in one call.
	 */
	public abstract void updateFolderOrder(int[] folder_ids) throws Exception;
	public abstract void updateFunctionDeleted(int function_id) throws Exception;
	public abstract void updateFunctionFolder(int function_id, int new_folder_id) throws Exception;
	public abstract void updateFunctionOrder(int[] function_ids) throws Exception;
	public abstract void updateLast2UsersTag(int function_id, int user_tagid) throws Exception;
	public abstract void updateLock(int function_id, String lockedby) throws Exception;
	/**
	 * Returns a boolean, unlike the other update methods here, which return nothing.
	 */
	public abstract boolean updatePeerPackage(String peername, ArrayList<PeerPackage> plist) throws Exception;
	public abstract void updateRelatedFolderIds(int folder_id, List<Integer> ids) throws Exception;
	/**
	 * removeExisting is an int flag; SchedulerDB.REMOVE_BEFORE_UPDATE is the value described as
	 * dropping a folder's tags before the new ones go in. tablename is given as for
	 * getTagIds4Folder.
	 */
	public abstract void updateTagIds4Folder(int folder_id, List tag_ids, int removeExisting, String tablename) throws Exception;
	public abstract void updateWikiDone(int function_id, int is_wiki_done) throws Exception;
	public abstract void updatedOwnerIDNow(int owner_id, int function_id) throws Exception;
}
