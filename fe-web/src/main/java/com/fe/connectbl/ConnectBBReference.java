/*
 * Sends one Bloomberg reference data request for every security and field at once. It then keys
 * the answers back to the security names exactly as the caller gave them.
 */
package com.fe.connectbl;

import com.fe.stubs.BloombergService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/** A Bloomberg reference data request: the fields of the securities, each named with the yellow key added. */
public class ConnectBBReference {
	private Logger log = Logger.getLogger(ConnectBBReference.class);
	private Vector securities;
	private Vector fields;
	private String yellowKey;

	public ConnectBBReference(Vector securities, Vector fields, String yellowKey) {
		this.securities = securities;
		this.fields = fields;
		// A null key becomes "", so the names are sent without a suffix.
		this.yellowKey = yellowKey == null ? "" : yellowKey;
	}

	/** Keyed by the securities as given; each a Map of Bloomberg field to value. */
	public Map<String, Map> getData() throws Exception {
		Map<String, String> requested = new LinkedHashMap<String, String>();
		for (Object s : securities)
			requested.put((s.toString().trim() + " " + yellowKey).trim(), s.toString());
		log.debug("reference request:" + requested.keySet() + " fields:" + fields);
		Map<String, Map<String, String>> answer = new BloombergService().referenceData(requested.keySet(), fields);
		// TreeMap returns the results sorted by the caller's security names, not in request order.
		Map<String, Map> rtn = new TreeMap<String, Map>();
		for (Map.Entry<String, Map<String, String>> e : answer.entrySet())
			rtn.put(requested.get(e.getKey()), e.getValue());
		return rtn;
	}
}
