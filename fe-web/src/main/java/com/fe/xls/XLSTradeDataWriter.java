/*
 * Holds the settings for one trade-data export: the constructor splits comma-separated commodity
 * and account strings into vectors, turns the allcommodities text into a boolean, and keeps the
 * queries, raw-output setting and source as given, beside a database name read from Config at
 * creation.
 */
package com.fe.xls;

import com.fe.Config;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class XLSTradeDataWriter {
	private boolean isallcommodities = false;
	private Vector commodities = new Vector();
	private String dbname = Config.getString("db_trading_name");
	private String dquery = null;
	private String cquery = null;
	private String commquery = null;
	private Logger log = Logger.getLogger(XLSTradeDataWriter.class);
	private String outputraw = null;
	private String source = null;
	private Vector accounts = new Vector();
	public XLSTradeDataWriter(String dquery, String cquery, String comm, String commString, String allcommodities, String outputraw, String source, String accountList) {
		// Only a case-insensitive "true" sets the flag; null or any other text leaves it false.
		if (allcommodities != null && allcommodities.equalsIgnoreCase("true"))
			isallcommodities = true;
		if (comm != null && !comm.equals("")) {
			StringTokenizer st = new StringTokenizer(comm, ",");
			while(st.hasMoreTokens())
				commodities.add(st.nextToken());
		}
		this.commquery = commString;
		this.dquery = dquery;
		this.cquery = cquery;
		this.outputraw = outputraw;
		this.source = source;
		// accountList is split without a null check, so callers must pass a string; an empty one
		// leaves accounts empty.
		StringTokenizer st = new StringTokenizer(accountList, ",");
		while (st.hasMoreTokens())
			accounts.add(st.nextToken());
		
	}
}
