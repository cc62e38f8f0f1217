/*
 * Serves browser calls over DWR: progress text kept per HTTP session, listings of import files,
 * contract lists read from field tables, field-table administration, and the start of Bloomberg
 * sync threads. SyncManager receives this object and posts progress through setMessageClientServe,
 * while the browser polls getMessageClientServe. The session is fetched lazily from the DWR
 * context and cached in a field. Later writes from a thread that has no DWR context therefore
 * still reach the caller's session. Each database method gets a DB object from SuperDB, connects
 * it, runs its query and closes it.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.connectbl.SyncManager;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalData;
import com.fe.migrate.historical.HistoricalMarketData;
import com.fe.util.InputStringTokenParser;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

/**
 * Market data object, and base of the other dataset objects: contract lists, field tables, the
 * files waiting for import and the progress text that the imports post.
 */
public class MigrationMgmt {
	/** Session attribute that holds the progress text of the caller's import. */
	public static final String MESSAGE_ATTRIBUTE = "migrationMessageClientServe";

	private Logger log = Logger.getLogger(MigrationMgmt.class);
	/**
	 * Fallback copy of the progress text; it is the only store when no session can be reached.
	 */
	private String message = null;
	/**
	 * Cached on first use, so a SyncManager thread started later with this object still writes
	 * into the caller's session.
	 */
	private HttpSession session = null;

	/** Keeps the progress text for the caller's session (and in this object outside a DWR call). */
	public void setMessageClientServe(String message) {
		this.message = message;
		try {
			// A failed session write, for example on an invalidated session, is only logged; the
			// text is still kept in the message field.
			if (session() != null) session().setAttribute(MESSAGE_ATTRIBUTE, message);
		} catch (Exception e) {
			log.warn("progress text not kept in the session: " + message, e);
		}
	}

	/** The progress text last posted for the caller's session; the browser polls it. */
	public String getMessageClientServe() throws Exception {
		// With no session this returns the message field, that is, the last text posted on this
		// object.
		return session() != null ? (String) session().getAttribute(MESSAGE_ATTRIBUTE) : message;
	}

	private HttpSession session() throws Exception {
		// The session is looked up once; getSession() without an argument creates one when the
		// request has none.
		if (session == null && getRequest() != null) session = getRequest().getSession();
		return session;
	}

	protected HttpServletRequest getRequest() throws Exception {
		// WebContextFactory.get() is null outside a DWR call, so getRequest returns null there.
		return WebContextFactory.get() != null ? WebContextFactory.get().getHttpServletRequest() : null;
	}

	/**
	 * Lists the same folder, in the same way, as getCurrentFiles.
	 */
	public Vector getHistoricalFiles(String folder) throws Exception {
		return fileNames(folder);
	}

	public Vector getCurrentFiles(String folder) throws Exception {
		return fileNames(folder);
	}

	private Vector fileNames(String folder) {
		Vector rtn = new Vector();
		// Returns bare file names without their paths, in the order HistoricalData.listFiles
		// returns them.
		for (File f : HistoricalData.listFiles(folder)) rtn.add(f.getName());
		return rtn;
	}

	/** The contracts of one field table, one a line. */
	public String generateContracts(String db, String fieldtable) throws Exception {
		// The connection opened here is closed in the finally block even when reading the titles
		// fails.
		ContractDB cdb = new SuperDB().getContractDB(fieldtable, db);
		cdb.connectDB(db);
		try {
			Vector<String> names = new Vector<String>();
			// An empty table gives the empty string, because String.join over no names returns "".
			addNew(cdb.getContractTitles(cdb.connection()), names);
			return String.join("\n", names);
		} finally {
			cdb.closeDB();
		}
	}

	/**
	 * The contracts within dateQuery of the field that fieldtable holds, across the chosen
	 * commodities (commodities and those named in commString), or across every commodity having
	 * that field when none is chosen.
	 */
	public String generateAllContracts(String db, String fieldtable, String dateQuery, Vector commodities, String commString) throws Exception {
		Vector<String> comms = new Vector<String>();
		// A null commodities vector is allowed; the tokens of commString are parsed in lower case
		// and appended after it.
		if (commodities != null) comms.addAll(commodities);
		comms.addAll(new InputStringTokenParser(commString).parseFreeTextTokensLowerCase());
		UtilDB ud = new SuperDB().getUtilDB(db);
		ud.connectDB(db);
		try {
			// When no commodity is chosen from either source, every table of this field is listed.
			List<String> tables = comms.isEmpty() ? ud.listAllTables4Commodity(ud.connection(), fieldtable)
					: ud.listAllTables4Commodities(ud.connection(), fieldtable, comms);
			Vector<String> names = new Vector<String>();
			for (String table : tables) {
				// Each table's ContractDB reuses ud's connection and is never connected itself.
				// Titles are merged across tables without repeats, so tables holding [A,B] and
				// [B,C] give "A\nB\nC".
				addNew(new SuperDB().getContractDB(table, db).getContractTitles(ud.connection(), dateQuery), names);
			}
			return String.join("\n", names);
		} finally {
			ud.closeDB();
		}
	}

	private static void addNew(List titles, Vector<String> names) {
		// Null titles are skipped and a repeated title keeps its first position; a non-String
		// element fails the cast with ClassCastException.
		for (Object t : titles) if (t != null && !names.contains(t)) names.add((String) t);
	}

	public List removeFieldTable(String ftable, String mtable) throws Exception {
		try {
			// The database name comes from HistoricalMarketData for this object, not from the
			// caller.
			String db = new HistoricalMarketData(this).getDB();
			UtilDB ud = new SuperDB().getUtilDB(db);
			ud.connectDB(db);
			try {
				// A false result becomes an exception, so the updated list is returned only after
				// a successful delete; the finally block closes the connection either way.
				if (!ud.removeFieldTable(ud.connection(), ftable)) throw new Exception("Couldn't delete the field");
				return ud.listFieldTables4Admin(ud.connection(), mtable);
			} finally {
				ud.closeDB();
			}
		} catch (Exception e) {
			// Every failure is logged with both table names and then rethrown to the browser.
			ClientErrorMgmt.reportError(e, "ftable:" + ftable + ",mtable:" + mtable);
			throw e;
		}
	}

	public List getFields4Admin(String mtable) throws Exception {
		try {
			String db = new HistoricalMarketData(this).getDB();
			UtilDB ud = new SuperDB().getUtilDB(db);
			ud.connectDB(db);
			List rtn = ud.listFieldTables4Admin(ud.connection(), mtable);
			ud.closeDB();
			return rtn;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "mtable:" + mtable);
			throw e;
		}
	}

	/** Market data from Bloomberg over the last lastndays days, as the setting xls_bloomberg_mapping maps it. */
	public boolean synchronize(int lastndays) throws Exception {
		// Reads the mapping file that the setting names and updates the last-sync stamp when it
		// finishes.
		return synchronizeXML(lastndays, null, true);
	}

	/** As synchronize, from the mapping file filename beside that setting's file; the sync date stays. */
	public boolean synchronizeXML(int lastndays, String filename) throws Exception {
		// A null filename makes new File(folder, null) throw NullPointerException, which is
		// reported and rethrown.
		return synchronizeXML(lastndays, filename, false);
	}

	private boolean synchronizeXML(int lastndays, String filename, boolean updatesyncdate) throws Exception {
		try {
			// When the setting is unset, mapping is null and new File(null) throws
			// NullPointerException, which is reported and rethrown.
			String mapping = Config.getString("xls_bloomberg_mapping");
			File folder = new File(mapping).getAbsoluteFile().getParentFile();
			if (!updatesyncdate) {
				File file = new File(folder, filename);
				// The canonical path must lie strictly inside folder. For example, "../x.xml"
				// resolves outside and is refused. The appended separator stops a sibling such as
				// /data2/x.xml from passing as if it were in /data.
				if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) throw new Exception("Invalid XML file name");
				if (!file.exists()) throw new Exception("XML file does not exist");
			}
			// The SyncManager constructor already posts "Synchronization started" in this thread,
			// which caches the caller's session for the sync thread.
			SyncManager manager = new SyncManager(lastndays, this, mapping, new HistoricalMarketData(this).getDB());
			manager.setFilename(filename);
			manager.setUpdatesyncdate(updatesyncdate);
			// run() executes on a new thread. So true means the sync has started, not that it
			// finished; the outcome arrives only as progress text.
			manager.start();
			return true;
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "lastndays:" + lastndays + " filename:" + filename);
			throw e;
		}
	}
}
