/*
 * Imports one daily workbook per file into a HistoricalData dataset, reusing that dataset's file
 * listing, cell conversion and store. The first sheet of each file is gathered into groups of
 * numbers and texts keyed by commodity and field. Every group is then written with the duplicate
 * check, so importing the same file again updates its rows instead of adding new ones.
 */
package com.fe.migrate.current;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.migrate.historical.HistoricalData;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * One day's data of a dataset, from the .xls files in its current folder (setting
 * xls_<dataset>_current_folder), laid out as StrategyMgmt.dailyData writes them: row 0 the date in
 * column 0 and the commodities from column 3, row 1 the contracts, from row 3 the field in column 0
 * and the values. Written into the dataset's database with the duplicate check.
 */
public class CurrentData {
	private MigrationMgmt mgmt;
	private HistoricalData dataset;

	protected CurrentData(MigrationMgmt mgmt, HistoricalData dataset) {
		this.mgmt = mgmt;
		this.dataset = dataset;
	}

	public String getFolder() {
		return Config.getString("xls_" + dataset.getDataset() + "_current_folder");
	}

	public File[] getFiles() {
		return HistoricalData.listFiles(getFolder());
	}

	public void startProcess() throws Exception {
		File[] files = getFiles();
		for (File file : files) {
			FileInputStream in = new FileInputStream(file);
			HSSFWorkbook wb = new HSSFWorkbook(in);
			// HSSFWorkbook has read the whole file into memory by this point, so the stream can be
			// closed before any cell is read.
			in.close();
			HSSFSheet sheet = wb.getSheetAt(0);
			HSSFRow comms = sheet.getRow(0), contracts = sheet.getRow(1);
			Date cdate = HistoricalData.toDate(comms.getCell(0));
			// A missing date aborts the whole run, but files processed earlier in the loop are
			// already stored.
			if (cdate == null) throw new Exception("No date in the first cell of " + file.getName());
			// commodity and field -> numbers and texts
			Map<List<String>, Vector[]> values = new LinkedHashMap<List<String>, Vector[]>();
			// Rows 0 to 2 are header rows, so field rows start at index 3, and rows with a blank
			// field name are skipped.
			for (int r = 3; r <= sheet.getLastRowNum(); r++) {
				HSSFRow row = sheet.getRow(r);
				if (row == null || row.getCell(0) == null || row.getCell(0).toString().trim().equals("")) continue;
				// A column is used only when it has both a commodity in row 0 and a contract in
				// row 1; getLastCellNum is one past the last cell.
				for (int c = 3; c < comms.getLastCellNum(); c++) {
					if (comms.getCell(c) == null || contracts.getCell(c) == null) continue;
					// For example, commodity "A" and field "Px" give the key ["A","Px"]; List
					// equality merges every column of the same commodity into one group.
					List<String> key = Arrays.asList(comms.getCell(c).toString().trim(), row.getCell(0).toString().trim());
					// Slot 0 collects numbers and slot 1 collects texts, which is the order
					// addValue and store expect.
					if (!values.containsKey(key)) values.put(key, new Vector[] { new Vector(), new Vector() });
					HistoricalData.addValue(values.get(key)[0], values.get(key)[1], contracts.getCell(c).toString().trim(), cdate, row.getCell(c));
				}
			}
			mgmt.setMessageClientServe("Processing " + file.getName());
			for (Map.Entry<List<String>, Vector[]> e : values.entrySet()) {
				// Passing true selects the update path in store, so a contract and date already
				// present is overwritten.
				dataset.store(e.getKey().get(0), e.getKey().get(1), e.getValue()[0], e.getValue()[1], true);
			}
		}
		mgmt.setMessageClientServe("Done: " + files.length + " file(s) imported");
	}
}
