/*
 * STAND-IN for the iMonitor alarm server (its Responder.aspx), which cannot be had here. Test.main
 * posts its alarm XML (IMONITOR with THEME elements, SUBJECT, BODY in CDATA and the SAY, EMAIL and
 * PHONE flags) to the URL in the system property imonitor_url. This small HTTP server on localhost
 * (the JDK's com.sun.net.httpserver) parses a post to /iMonitor/Responder.aspx and answers, as text,
 * the themes, subject, body and flags it read; what is not an IMONITOR document gets 400.
 * Start: java -cp fe-web/target/classes com.fe.stubs.IMonitorServer [port]   (port 5001 if none)
 */
package com.fe.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IMonitorServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/iMonitor/Responder.aspx", IMonitorServer::respond);
		server.start();
		return server;
	}

	static void respond(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			Element alarm = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			if (!"IMONITOR".equals(alarm.getNodeName()))
				throw new IllegalArgumentException("root element " + alarm.getNodeName());
			StringBuilder sb = new StringBuilder();
			NodeList themes = alarm.getElementsByTagName("THEME");
			for (int i = 0; i < themes.getLength(); i++)
				sb.append("THEME: ").append(themes.item(i).getTextContent()).append('\n');
			for (String name : new String[] { "SUBJECT", "BODY", "SAY", "EMAIL", "PHONE" }) {
				NodeList n = alarm.getElementsByTagName(name);
				sb.append(name).append(": ").append(n.getLength() > 0 ? n.item(0).getTextContent() : "").append('\n');
			}
			answer = sb.toString();
		} catch (Exception e) {
			status = 400;
			answer = "not an iMonitor alarm: " + e.getMessage() + "\n";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		start(port);
		System.out.println("iMonitor stand-in on http://localhost:" + port + "/iMonitor/Responder.aspx");
	}
}
