/*
 * Holds one row; lastchecked is a java.util.Date and, like the two strings, is null until set.
 */
package com.fe.data;

import java.util.Date;

/** An R package that a peer holds, with its version and when it was last checked. */
public class PeerPackage {
	private String packagename;
	private String version;
	private Date lastchecked;

	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public Date getLastchecked() { return lastchecked; }
	public void setLastchecked(Date lastchecked) { this.lastchecked = lastchecked; }
}
