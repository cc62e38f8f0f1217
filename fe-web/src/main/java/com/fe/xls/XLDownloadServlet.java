/*
 * Routes GET downloads by servlet path: a path ending in /template gets the template, and every
 * other path mapped to this servlet gets the live workbook.
 */
package com.fe.xls;

import com.fe.client.ClientErrorMgmt;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Hands /xls/template to XLStaticWriter.downloadTemplate and /xls/live to downloadLive. */
public class XLDownloadServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			if (request.getServletPath().endsWith("/template"))
				XLStaticWriter.downloadTemplate(request, response);
			else
				XLStaticWriter.downloadLive(request, response);
		} catch (Exception e) {
			// The error is reported first and then rethrown as ServletException so the container
			// answers the request with a failure.
			ClientErrorMgmt.reportError(e, "download " + request.getServletPath());
			throw new ServletException(e);
		}
	}
}
