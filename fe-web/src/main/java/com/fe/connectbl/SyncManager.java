/*
 * Runs as a thread that parses the mapping XML and processes each map element in turn. For each
 * one it fetches history for one ticker and field from BloombergService and turns the values into
 * Contract rows. It writes them into the table named from the resolved commodity and field, then
 * posts progress to mgmt. setFilename and setUpdatesyncdate must be called before start(). The
 * last-sync stamp is updated only after every mapping has succeeded. Any exception ends the whole
 * run; mappings already written stay, and the failure is posted as progress text.
 */
package com.fe.connectbl;

import com.fe.client.ClientErrorMgmt;
import com.fe.client.MigrationMgmt;
import com.fe.data.Contract;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalData;
import com.fe.stubs.BloombergService;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the mapped Bloomberg tickers' fields over the last lastndays days (today included) and
 * stores them, under the ticker as contract, in the <commodity>_<field> tables of the database.
 * The mapping XML names one ticker and field a line:
 * <mapping><map ticker="CLZ4 Comdty" bbfield="PX_LAST" commodity="Crude" field="Close"/></mapping>
 * It is the file mappingFile names, or the file setFilename names in the same folder.
 */
public class SyncManager extends Thread {
	private Logger log = Logger.getLogger(SyncManager.class);
	private int lastndays;
	private MigrationMgmt mgmt;
	private String mappingFile;
	private String database;
	/**
	 * Null means the mapping file itself is read.
	 */
	private String filename = null;
	/**
	 * True by default, so a plain run updates the last-sync stamp.
	 */
	private boolean updatesyncdate = true;

	public SyncManager(int lastndays, MigrationMgmt mgmt, String mappingFile, String database) {
		this.lastndays = lastndays;
		this.mgmt = mgmt;
		this.mappingFile = mappingFile;
		this.database = database;
		// posted in the caller's thread, so that mgmt holds the caller's session for the progress text
		mgmt.setMessageClientServe("Synchronization started");
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setUpdatesyncdate(boolean updatesyncdate) {
		this.updatesyncdate = updatesyncdate;
	}

	@Override
	public void run() {
		try {
			File file = filename == null ? new File(mappingFile)
					: new File(new File(mappingFile).getAbsoluteFile().getParentFile(), filename);
			NodeList maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("map");
			// from is local midnight lastndays-1 days ago: lastndays 1 gives today's midnight, and
			// 5 gives four days back. lastndays 0 gives tomorrow's midnight, which lies after now.
			Date from = Date.from(LocalDate.now().minusDays(lastndays - 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
			BloombergService bb = new BloombergService();
			int count = 0;
			for (int i = 0; i < maps.getLength(); i++) {
				Element m = (Element) maps.item(i);
				String ticker = m.getAttribute("ticker"), bbfield = m.getAttribute("bbfield");
				String commodity = m.getAttribute("commodity"), field = m.getAttribute("field");
				mgmt.setMessageClientServe("Synchronizing " + ticker + " " + bbfield + " (" + (i + 1) + "/" + maps.getLength() + ")");
				// A ticker or field missing from the answer gives an empty map; the mapping then
				// writes no rows but still touches its tables.
				Map<Date, String> values = bb.historicalData(Collections.singleton(ticker), Collections.singleton(bbfield), from, new Date())
						.getOrDefault(ticker, Collections.emptyMap()).getOrDefault(bbfield, Collections.emptySortedMap());
				Vector records = new Vector();
				for (Map.Entry<Date, String> v : values.entrySet()) {
					Contract rec = new Contract();
					rec.setName(ticker);
					rec.setCdate(v.getKey());
					// A value that is not numeric throws NumberFormatException here, which ends
					// the whole run.
					rec.setValue(Double.parseDouble(v.getValue()));
					records.add(rec);
				}
				// For example, a commodity and field resolving to crude and close give the table
				// crude_close.
				ContractDB cdb = new SuperDB().getContractDB(HistoricalData.resolvedColName(commodity) + "_"
						+ HistoricalData.resolvedColName(field), database);
				cdb.connectDB(database);
				try {
					// The steps run in this order on every mapping: the master-table entry, the
					// table with 8 decimal places, then the records.
					cdb.updateMasterTable(cdb.connection(), commodity, field);
					cdb.createTable(cdb.connection(), 8);
					cdb.updateRecords(cdb.connection(), records);
				} finally {
					cdb.closeDB();
				}
				// Counts the values fetched, which the final message reports.
				count += records.size();
			}
			if (updatesyncdate) {
				UtilDB ud = new SuperDB().getUtilDB(database);
				ud.connectDB(database);
				try {
					ud.LastSyncUpdate(ud.connection());
				} finally {
					ud.closeDB();
				}
			}
			log.debug(file + ": " + count + " values into " + database);
			mgmt.setMessageClientServe("Done: " + count + " value(s) synchronized");
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "lastndays:" + lastndays + " filename:" + filename);
			// Only the exception's message reaches the browser; the full stack trace goes to the
			// log.
			mgmt.setMessageClientServe("Synchronization failed: " + e.getMessage());
		}
	}
}
