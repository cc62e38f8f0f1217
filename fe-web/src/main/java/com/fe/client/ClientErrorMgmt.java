/*
 * Logs a failure at error level with a caller-supplied context string.
 */
package com.fe.client;

import org.apache.log4j.Logger;

/** Where the remote objects report a failure before they hand it back to the browser. */
public class ClientErrorMgmt {
	private static Logger log = Logger.getLogger(ClientErrorMgmt.class);

	public static void reportError(Exception e, String context) {
		// Any Throwable thrown while logging is swallowed, so reporting never replaces the
		// exception the caller rethrows.
		try {
			log.error("context:" + context, e);
		} catch (Throwable t) {
		}
	}
}
