/*
 * Holds one field definition; id and displayorder are 0 until set, and nothing checks fieldname or
 * fieldtype.
 */
package com.fe.data;

/** A user-defined field of a reference data table: its name, type and place in the list. */
public class FlexiField {
	private long id;
	private String tablename;
	private String fieldname;
	private String fieldtype;
	private int displayorder;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTablename() { return tablename; }
	public void setTablename(String tablename) { this.tablename = tablename; }
	public String getFieldname() { return fieldname; }
	public void setFieldname(String fieldname) { this.fieldname = fieldname; }
	public String getFieldtype() { return fieldtype; }
	public void setFieldtype(String fieldtype) { this.fieldtype = fieldtype; }
	/**
	 * The field's position in the list; nothing here keeps the values distinct or contiguous.
	 */
	public int getDisplayorder() { return displayorder; }
	public void setDisplayorder(int displayorder) { this.displayorder = displayorder; }
}
