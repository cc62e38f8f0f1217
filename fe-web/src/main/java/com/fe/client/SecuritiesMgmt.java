/*
 * Securities version of the MigrationMgmt operations: listing and importing securities source
 * files, listing unique fields, generating contracts, managing field tables, starting feed
 * synchronization and searching the securities index. Most operations take the database name from
 * a new HistoricalSecuritiesData built around this instance, so they all work on that one
 * database. Imports and synchronization hand off to HistoricalSecuritiesData,
 * CurrentSecuritiesData or SyncManager, with this object passed in. Most failures are sent to
 * ClientErrorMgmt with the arguments and rethrown.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.connectbl.SyncManager;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.MyIndexer;
import com.fe.lucene.SearchSession;
import com.fe.migrate.current.CurrentSecuritiesData;
import com.fe.migrate.historical.HistoricalSecuritiesData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SecuritiesMgmt extends MigrationMgmt {
	private Logger log = Logger.getLogger(SecuritiesMgmt.class);

	/**
	 * Returns a TreeMap with "data", the unique field list, and "db", the database name it came
	 * from.
	 */
	public Map getUniqueSecuriteisFields() throws Exception {
		try {

			UtilDB ub = new SuperDB().getUtilDB(new HistoricalSecuritiesData(
					this).getDB());
			ub.connectDB(new HistoricalSecuritiesData(this).getDB());
			List rtn = ub.listAllUniqueFields(ub.connection());
			ub.closeDB();
			TreeMap t = new TreeMap();
			t.put("data", rtn);
			t.put("db", new HistoricalSecuritiesData(this).getDB());
			return t;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
			throw e;
		}
	}

	/**
	 * Returns a TreeMap with "history" and "current" listings, each taken from the folder of the
	 * matching data class.
	 */
	public Map getSecuritiesFiles() throws Exception {
		try {
			TreeMap tmap = new TreeMap();
			tmap.put("history",
					getHistoricalFiles(new HistoricalSecuritiesData(this)
							.getFolder()));
			tmap.put("current", getCurrentFiles(new CurrentSecuritiesData(this)
					.getFolder()));
			return tmap;
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean importSecuritiesHistoryData(boolean ignoreDupCheck)
			throws Exception {
		log.debug("importSecuritiesHistoryData() called");
		// The flag comes in inverted: ignoreDupCheck true turns duplicate checking off in
		// startProcess.
		boolean duplicateCheck = !ignoreDupCheck;
		HistoricalSecuritiesData hd = new HistoricalSecuritiesData(this);
		try {
			// An empty file array fails here, before the status message is set or any processing
			// begins.
			if (hd.getFiles().length <= 0)
				throw new Exception(
						"Importing historical data failed. No source files found!");
			setMessageClientServe("Processing...");
			hd.startProcess(duplicateCheck);
			return true;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "ignoreDupCheck:"+ignoreDupCheck);
			throw e;
		}
	}

	public boolean importSecuritiesCurrentData() throws Exception {
		CurrentSecuritiesData cd = new CurrentSecuritiesData(this);
		try {
			if (cd.getFiles().length <= 0)
				throw new Exception(
						"Importing Current data failed. No source files found!");
			cd.startProcess();
			return true;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "");
			throw e;
		}
	}

	public String generateSecuritiesContracts(String fieldtable,
			boolean allCommoditiesSelected, String dateQuery,
			Vector commodities, String commString) throws Exception {
		try {
			// Only the all-commodities branch uses dateQuery, commodities and commString; the
			// other branch needs just the database and field table.
			if (allCommoditiesSelected)
				return generateAllContracts(new HistoricalSecuritiesData(this)
						.getDB(), fieldtable, dateQuery, commodities,
						commString);
			else
				return generateContracts(new HistoricalSecuritiesData(this)
						.getDB(), fieldtable);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "fieldtable:"+fieldtable+",allCommoditiesSelected:"+allCommoditiesSelected+",dateQuery:"+dateQuery+",commodities:"+commodities+",commString:"+commString);
			throw e;
		}
	}

	/**
	 * The close sits in finally, so it runs on both paths; a false result from removeFieldTable
	 * becomes an exception, and the refreshed list is read only after a removal succeeds.
	 */
	@Override
	public List removeFieldTable(String ftable, String mtable) throws Exception {
		UtilDB ud = new SuperDB().getUtilDB(new HistoricalSecuritiesData(this)
				.getDB());
		ud.connectDB(new HistoricalSecuritiesData(this).getDB());
		List rtn = null;
		try {
			if (ud.removeFieldTable(ud.connection(), ftable)) {
				rtn = ud.listFieldTables4Admin(ud.connection(), mtable);
			} else
				throw new Exception("Couldn't delete the field");
		} finally {
			ud.closeDB();
		}
		return rtn;
	}

	@Override
	public List getFields4Admin(String mtable) throws Exception {
		try {
			UtilDB ud = new SuperDB()
					.getUtilDB(new HistoricalSecuritiesData(this).getDB());
			ud.connectDB(new HistoricalSecuritiesData(this).getDB());
			List rtn = ud.listFieldTables4Admin(ud.connection(), mtable);
			ud.closeDB();
			return rtn;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "mtable"+mtable);
			throw e ;
		}
	}

	@Override
	public boolean synchronize(int lastndays) throws Exception {
		try {
			String mappingfolder = Config.getString("xls_sec_bloomberg_mapping");
			String database = new HistoricalSecuritiesData(this).getDB();
			SyncManager manager = new SyncManager(lastndays, this,
					mappingfolder, database);
			manager.start();
			return true;
		} catch (Exception e) {

			ClientErrorMgmt.reportError(e, " lastndays:"+lastndays);
			throw e;
		}

	}

	@Override
	public boolean synchronizeXML(int lastndays, String filename)
			throws Exception {
		try {
			File existingFile = new File(Config
					.getString("xls_sec_bloomberg_mapping"));
			// The file name is resolved next to the configured mapping path, in that path's parent
			// folder.
			String filePath = existingFile.getParent() + File.separator
					+ filename;
			File file = new File(filePath);
			// Rejects names that resolve outside that folder, such as "../other.xml", before
			// checking whether the file exists.
			if (!isInsideFolder(existingFile.getAbsoluteFile().getParentFile(), file)) {
				throw new Exception("Invalid XML file name");
			}
			if (!file.exists()) {
				throw new Exception("XML file does not exist");
			}

			String mappingfolder = Config.getString("xls_sec_bloomberg_mapping");
			String database = new HistoricalSecuritiesData(this).getDB();
			SyncManager manager = new SyncManager(lastndays, this,
					mappingfolder, database);
			manager.setFilename(filename);
			// Unlike synchronize, this run names one XML file and passes false to
			// setUpdatesyncdate.
			manager.setUpdatesyncdate(false);
			manager.start();
			return true;
		} catch (Exception e) {

			ClientErrorMgmt.reportError(e, " lastndays:"+lastndays+" filename:"+filename);
			throw e;
		}

	}
	
	/**
	 * Canonical paths resolve ".." and links before the compare, and the trailing separator stops
	 * a sibling such as "/data/map2/x.xml" from matching the folder "/data/map". A null folder, as
	 * getParentFile gives for a path with no parent, is treated as not containing the file.
	 */
	private static boolean isInsideFolder(File folder, File file) throws Exception {
		if (folder == null) {
			return false;
		}
		String basePath = folder.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * Searches the securities Lucene index for the keyword and returns the SearchSession result
	 * vector as-is.
	 */
	public Vector securitiesSearch(String keyword)throws Exception{
		MyIndexer myin = new MyIndexer(LuceneCrawler.INDEX_TABLE_SECURITY);
		SearchSession ss = new SearchSession(myin);
		Vector result = ss.results(keyword,0);
		return result;
	}
}
