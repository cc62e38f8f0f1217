/*
 * Adds a text value to Contract; the inherited numeric value stays 0.0 unless it is set.
 */
package com.fe.data;

/** A contract row whose value is text (the sval column). */
public class Strategy extends Contract {
	private String svalue;

	public String getSvalue() { return svalue; }
	public void setSvalue(String svalue) { this.svalue = svalue; }
}
