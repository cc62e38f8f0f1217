/*
 * Rewrites two T-SQL date forms in a query string into MySQL ones: GETDATE() and a negative
 * DATEADD on current_timestamp.
 */
package com.fe.db.mysql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the T-SQL date fragments that ConstructQueryDBSQL writes into their MySQL forms. */
public class MySQLDateQueryGen {
	/**
	 * Matches only a negative whole-number offset from a literal current_timestamp, in any case.
	 */
	private static Pattern DATEADD = Pattern.compile("DATEADD\\((\\w+),\\s*-(\\d+),\\s*current_timestamp\\)", Pattern.CASE_INSENSITIVE);

	public static String convertFromSQL(String query) {
		if (query == null) return null;
		Matcher m = DATEADD.matcher(query.replaceAll("(?i)GETDATE\\(\\)", "CURRENT_TIMESTAMP()"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// DATEADD(day, -7, current_timestamp) becomes DATE_ADD(CURRENT_TIMESTAMP(), INTERVAL
			// -7 day); the groups hold only word characters and digits, so the replacement needs
			// no escaping.
			m.appendReplacement(sb, "DATE_ADD(CURRENT_TIMESTAMP(), INTERVAL -" + m.group(2) + " " + m.group(1) + ")");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
