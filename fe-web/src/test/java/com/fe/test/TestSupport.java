/*
 * Builds fake HttpServletRequest objects from JDK dynamic proxies. The request answers getSession
 * with one session per request and getParameter from the given map. The session keeps its
 * attributes in a map, and every other method of either returns null. openConnections counts
 * database server connections, so tests can compare before and after.
 */
package com.fe.test;

import com.fe.Config;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** A request whose session keeps its attributes, for the Mgmt classes that take a request. */
public class TestSupport {

	public static HttpServletRequest request(Map<String, String> parameters) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class[] { HttpSession.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getAttribute": return attributes.get(a[0]);
					// A null value is stored as a mapping to null rather than removing the
					// attribute.
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "removeAttribute": attributes.remove(a[0]); return null;
					default: return null;
					}
				});
		return (HttpServletRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					// The same session is returned every time, so attributes set by the test are
					// seen by the code under test.
					case "getSession": return session;
					// A name missing from the map gives null, as a real request does for an absent
					// parameter.
					case "getParameter": return parameters.get(a[0]);
					default: return null;
					}
				});
	}

	public static HttpServletRequest request() {
		return request(new HashMap<String, String>());
	}

	/** Connections the database server holds for the settings' user, this count's own left out. */
	public static int openConnections() throws Exception {
		// information_schema fills the "{db}" placeholder of db_url, so this works only where
		// PROCESSLIST exists there.
		try (Connection con = DriverManager.getConnection(Config.getString("db_url").replace("{db}", "information_schema"),
				Config.getString("db_user"), Config.getString("db_password"));
				ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) - 1 FROM PROCESSLIST WHERE USER = '" + Config.getString("db_user") + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
