/*
 * Turns comma- or line-separated input into lower-case tokens, keeping their order and duplicates.
 */
package com.fe.util;

import java.util.StringTokenizer;
import java.util.Vector;

/** Splits free text on commas and line breaks into trimmed tokens. */
public class InputStringTokenParser {
	private String input;

	public InputStringTokenParser(String input) {
		this.input = input;
	}

	public Vector<String> parseFreeTextTokensLowerCase() {
		Vector<String> rtn = new Vector<String>();
		// Null input gives an empty vector.
		if (input == null) return rtn;
		StringTokenizer st = new StringTokenizer(input, ",\r\n");
		while (st.hasMoreTokens()) {
			// StringTokenizer merges runs of delimiters and blank tokens are dropped, so " A,
			// ,b\r\nC" gives [a, b, c].
			String token = st.nextToken().trim().toLowerCase();
			if (!token.equals("")) rtn.add(token);
		}
		return rtn;
	}
}
