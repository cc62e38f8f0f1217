/*
 * Plain key and value holder; both fields start null and nothing checks them.
 */
package com.fe;

/** A key and its value, as the field-table lists return them. */
public class ValueObject {
	private String key;
	private String value;

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
