/*
 * STAND-IN for the application's sign-in, which the code lacks. TradingMgmt serves
 * only sessions whose AdminMgmt.LOGGED_IN_ATTRIBUTE is "true"; this servlet sets it for the session
 * of any request that names a user (parameter "user"), with no password, and refuses (403) a
 * request that names none.
 */
package com.fe.stubs;

import com.fe.client.AdminMgmt;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String user = request.getParameter("user");
		if (user == null || user.trim().length() == 0) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "no user named");
			return;
		}
		request.getSession().setAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE, "true");
		response.setContentType("text/plain");
		response.getWriter().println("signed in: " + user.trim());
	}
}
