package com.fe.test;

import java.lang.reflect.Proxy;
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
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "removeAttribute": attributes.remove(a[0]); return null;
					default: return null;
					}
				});
		return (HttpServletRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getParameter": return parameters.get(a[0]);
					default: return null;
					}
				});
	}

	public static HttpServletRequest request() {
		return request(new HashMap<String, String>());
	}
}
