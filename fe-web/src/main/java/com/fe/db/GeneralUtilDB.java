/*
 * Turns the row under a result set's cursor into a map with commons-dbutils; the caller moves the
 * cursor with next() first.
 */
package com.fe.db;

import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.dbutils.BasicRowProcessor;

public class GeneralUtilDB {

	/** The current row as a map whose keys are the column names, in any case. */
	public static Map resultsetToMap(ResultSet rs) throws Exception {
		return new BasicRowProcessor().toMap(rs);
	}
}
