/*
 * Turns every sheet of every history workbook into Contract and Strategy records and writes them,
 * one commodity and field at a time, through ContractDB. Subclasses only fix the dataset name, and
 * the database and folder settings are looked up from it on every call. For each sheet,
 * startProcess fills two vectors through addValue and hands them to store. store opens one
 * connection, makes sure the master entry and tables exist, writes the records and always closes
 * the connection. CurrentData reuses listFiles, toDate, addValue and store for its daily files.
 */
package com.fe.migrate.historical;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.data.Contract;
import com.fe.data.Strategy;
import com.fe.db.ContractDB;
import com.fe.db.SuperDB;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Historical data of one dataset: its database (setting db_<dataset>_name) and the folder of its
 * history files (setting xls_<dataset>_historical_folder). A history file is an .xls workbook whose
 * name is the commodity; each sheet is one field: row 0 holds "Date" and the contracts, each later
 * row a date and the values. Each value goes to table commodity_field through ContractDB: numbers
 * to val, text to sval.
 */
public abstract class HistoricalData {
	private Logger log = Logger.getLogger(HistoricalData.class);
	protected MigrationMgmt mgmt;
	/**
	 * Settings key fragment, fixed at construction; getDB and getFolder build their setting names
	 * from it.
	 */
	private String dataset;

	protected HistoricalData(MigrationMgmt mgmt, String dataset) {
		this.mgmt = mgmt;
		this.dataset = dataset;
	}

	/** Free text (a commodity or field name) made into a part of a table name: trimmed, and every
	 * character other than a letter, digit or underscore replaced by an underscore. */
	public static String resolvedColName(String name) {
		// For example, " Gas Oil " becomes "Gas_Oil", where the NoTrim variant would give
		// "_Gas_Oil_".
		return name == null ? null : resolvedColNameNoTrim(name.trim());
	}

	/** As resolvedColName, but leading and trailing blanks become underscores too. */
	public static String resolvedColNameNoTrim(String name) {
		// For example, "Crude/Oil 2" becomes "Crude_Oil_2". Non-ASCII letters also become
		// underscores, and different names can map to the same result, such as "a b" and "a-b"
		// both becoming "a_b".
		return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** The .xls files in a folder (relative to the working folder) by name; none when it does not exist. */
	public static File[] listFiles(String folder) {
		// The suffix check ignores case, so ".XLS" also matches. File.listFiles returns null for a
		// missing path or a path that is not a folder, and that case becomes an empty array.
		File[] files = folder == null ? null : new File(folder).listFiles((d, n) -> n.toLowerCase().endsWith(".xls"));
		if (files == null) return new File[0];
		// Sorting by path makes the import order alphabetical and repeatable.
		Arrays.sort(files);
		return files;
	}

	/** The dataset's name in the settings, e.g. "model" for db_model_name. */
	public String getDataset() {
		return dataset;
	}

	public String getDB() {
		return Config.getString("db_" + dataset + "_name");
	}

	public String getFolder() {
		return Config.getString("xls_" + dataset + "_historical_folder");
	}

	public File[] getFiles() {
		return listFiles(getFolder());
	}

	/** Imports every history file; with duplicateCheck a row for the same contract and date is
	 * updated, without it added. */
	public void startProcess(boolean duplicateCheck) throws Exception {
		File[] files = getFiles();
		for (File file : files) {
			// listFiles guarantees the four-character ".xls" suffix, so "Gold.xls" gives the
			// commodity "Gold".
			String commodity = file.getName().substring(0, file.getName().length() - 4);
			FileInputStream in = new FileInputStream(file);
			HSSFWorkbook wb = new HSSFWorkbook(in);
			// The workbook is fully loaded in memory, so the stream is closed before the sheets
			// are walked.
			in.close();
			for (int s = 0; s < wb.getNumberOfSheets(); s++) {
				HSSFSheet sheet = wb.getSheetAt(s);
				mgmt.setMessageClientServe("Processing " + file.getName() + ": " + sheet.getSheetName());
				HSSFRow header = sheet.getRow(0);
				// A sheet without a header row is skipped entirely, and no table is created for
				// it.
				if (header == null) continue;
				Vector nums = new Vector(), texts = new Vector();
				for (int r = 1; r <= sheet.getLastRowNum(); r++) {
					HSSFRow row = sheet.getRow(r);
					// Rows whose first cell is not a date, such as notes or blank rows, contribute
					// nothing.
					Date cdate = row == null ? null : toDate(row.getCell(0));
					if (cdate == null) continue;
					// Column 0 holds the date, so contracts start at column 1; getLastCellNum is
					// one past the last header cell.
					for (int c = 1; c < header.getLastCellNum(); c++) {
						// A missing header cell gives a null contract, which addValue ignores.
						addValue(nums, texts, header.getCell(c) == null ? null : header.getCell(c).toString().trim(), cdate, row.getCell(c));
					}
				}
				// The sheet name is the field, and store is called even when both vectors are
				// empty, so the tables still get created.
				store(commodity, sheet.getSheetName(), nums, texts, duplicateCheck);
			}
		}
		mgmt.setMessageClientServe("Done: " + files.length + " file(s) imported");
	}

	/** A number becomes a Contract in nums, text a Strategy in texts; blanks are skipped. */
	public static void addValue(Vector nums, Vector texts, String contract, Date cdate, HSSFCell cell) {
		// A null or empty contract, or a missing cell, adds nothing.
		if (contract == null || contract.equals("") || cell == null) return;
		// Formulas are judged by their cached result, so a formula that evaluates to a number is
		// stored as a number; boolean, error and blank cells are dropped.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		if (type == CellType.NUMERIC) {
			Contract rec = new Contract();
			rec.setName(contract);
			rec.setCdate(cdate);
			rec.setValue(cell.getNumericCellValue());
			nums.add(rec);
		} else if (type == CellType.STRING && !cell.getStringCellValue().trim().equals("")) {
			Strategy rec = new Strategy();
			rec.setName(contract);
			rec.setCdate(cdate);
			rec.setSvalue(cell.getStringCellValue().trim());
			texts.add(rec);
		}
	}

	/** A date cell, or text as yyyy-MM-dd; null for anything else. */
	public static Date toDate(HSSFCell cell) {
		if (cell == null) return null;
		// Any numeric cell is treated as an Excel date serial number, for example 45352 is
		// 2024-03-01, even when the number was not meant as a date.
		if (cell.getCellType() == CellType.NUMERIC) return DateUtil.getJavaDate(cell.getNumericCellValue());
		try {
			// getStringCellValue throws on other cell types and the exception gives null. The
			// default lenient parser also accepts trailing text and rolls over out-of-range parts,
			// so "2024-13-01" becomes 2025-01-01.
			return new SimpleDateFormat("yyyy-MM-dd").parse(cell.getStringCellValue().trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes one field's values of a commodity into the dataset's database, the way DbWrapper does. */
	public void store(String commodity, String field, Vector nums, Vector texts, boolean duplicateCheck) throws Exception {
		// The table name joins the cleaned names, for example "Gold" and "Close Px" give
		// "Gold_Close_Px", while the master table receives the raw names.
		ContractDB cdb = new SuperDB().getContractDB(resolvedColName(commodity) + "_" + resolvedColName(field), getDB());
		cdb.connectDB(getDB());
		try {
			cdb.updateMasterTable(cdb.connection(), commodity, field);
			// Both the numeric and the text table are prepared before writing, so either vector
			// can be written even on first use.
			cdb.createSValTable(cdb.connection(), 8);
			if (duplicateCheck) {
				cdb.updateRecords(cdb.connection(), nums);
				cdb.updateSValRecords(cdb.connection(), texts);
			} else {
				cdb.addRecords(cdb.connection(), nums);
				cdb.addSValRecords(cdb.connection(), texts);
			}
			log.debug(commodity + "/" + field + ": " + nums.size() + " numbers, " + texts.size() + " texts");
		} finally {
			// Closing in finally releases the connection even when a write throws, and the
			// exception still propagates.
			cdb.closeDB();
		}
	}
}
