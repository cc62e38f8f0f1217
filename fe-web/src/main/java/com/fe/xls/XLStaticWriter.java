/*
 * Holds the table, sheet, query and commodity choices for a spreadsheet export and serves
 * spreadsheet downloads over HTTP. The constructors turn comma-separated strings into arrays and a
 * vector. One static method streams a workbook that an earlier request stored in the session and
 * then removes it. The other copies a named .xls template from a configured folder to the
 * response.
 */
package com.fe.xls;

import com.fe.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLStaticWriter {
	private String[] tablename = null;
	private String[] sheetname = null;
	private String datequery;
	private String contractqs;
	private boolean isallcommodities = false;
	private Vector commodities = new Vector();
	private String commString;
	private String db;
	/**
	 * Takes the arrays and database name directly, whereas the other constructor resolves the
	 * database name from a Config key.
	 */
	public XLStaticWriter(String db, String[] tablename, String[] sheetname, int nmonths) {
		this.db=db;
		this.tablename = tablename;
		this.sheetname=sheetname;
	}
	
	public XLStaticWriter(String dbkey, String tableNames, String sheetNames, String dquery, String cquery, String allcommodities, String comm, String commString) {
		if (allcommodities != null && allcommodities.equalsIgnoreCase("true"))
			isallcommodities = true;
		if (comm != null && !comm.equals("")) {
			StringTokenizer st = new StringTokenizer(comm, ",");
			while(st.hasMoreTokens())
				commodities.add(st.nextToken());
		}
		this.commString=commString;
		this.db=Config.getString(dbkey);
		// build tablenames
		StringTokenizer st = new StringTokenizer(tableNames, ",");
		// Sizing by countTokens matches the loop below because both skip empty tokens, so "a,,b"
		// gives a two-element array.
		this.tablename = new String[st.countTokens()];
		int counter = 0;
		while(st.hasMoreTokens()){
			tablename[counter]=st.nextToken();
			counter++;
		}
		// Sheet names are counted on their own, so this array's length may differ from
		// tablename's.
		StringTokenizer sheetSt = new StringTokenizer(sheetNames, ",");
		this.sheetname = new String[sheetSt.countTokens()];
		counter = 0;
		while (sheetSt.hasMoreTokens()) {
			sheetname[counter]=sheetSt.nextToken();
			counter++;
		}
		this.datequery=dquery;
		this.contractqs=cquery;
	}
	

	

	/*** live pages ***/
	public static void downloadLive(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("application/xls");
		response.setHeader("Content-Disposition", "attachment; filename=\"data.xls\"");
		String xlid = request.getParameter("xlid");
		// The workbook must already be in the session under the xlid value; removing it afterwards
		// means each stored workbook is served only once.
		HSSFWorkbook wb = (HSSFWorkbook)request.getSession().getAttribute(xlid);
		OutputStream out = response.getOutputStream();
		wb.write(out);
		out.flush();
		request.getSession().removeAttribute(xlid);
	}

	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String folder = Config.getString("xls_template_format_folder");
			String key = request.getParameter("templatekey");
			// the template key must not leave the template folder
			boolean safeKey = key == null || (key.indexOf('/') < 0 && key.indexOf('\\') < 0 && key.indexOf("..") < 0);
			// If the folder setting is missing, the key is refused or the file does not exist,
			// nothing is written and the response is left as it was.
			if (folder != null && safeKey && new File(folder + key + ".xls").exists()) {
				FileInputStream fin = null;
				fin = new FileInputStream(new File(folder + key + ".xls"));
				// The whole file is read into memory before any header is set, so a read failure
				// reaches the catch before output starts.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = fin.read(buf)) > 0)
						bos.write(buf, 0, len);
				byte[] data = bos.toByteArray();
				response.setContentType("application/xls");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + key + ".xls\"");
				OutputStream out = response.getOutputStream();
				out.write(data);
				out.flush();
				fin.close();
				
			}
		} catch (Exception e) {
			// Any failure is printed to standard error and reported to the client as status 500.
			e.printStackTrace();
			response.setContentType("html/text");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}
	
}
