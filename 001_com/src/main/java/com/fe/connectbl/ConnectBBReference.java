package com.fe.connectbl;

import java.util.Map;
import java.util.Vector;

public class ConnectBBReference {
	public ConnectBBReference(Vector securities, Vector fields, String yellowKey) { throw new UnsupportedOperationException("issue 6"); }

	public Map<String, Map> getData() throws Exception { throw new UnsupportedOperationException("issue 6"); }
}
