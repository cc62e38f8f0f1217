/*
 * Holds one record. SyncManager fills name with the ticker, cdate with the Bloomberg date and
 * value with the parsed number; value is 0.0 until set.
 */
package com.fe.data;

import java.util.Date;

/** One value of a contract on a date: a row of a <commodity>_<field> table. */
public class Contract {
	private String name;
	private Date cdate;
	private double value;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Date getCdate() { return cdate; }
	public void setCdate(Date cdate) { this.cdate = cdate; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }
}
