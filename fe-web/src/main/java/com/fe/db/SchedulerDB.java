/*
 * Holds a single constant and no state.
 */
package com.fe.db;

/** Flags of the tag updates: REMOVE_BEFORE_UPDATE drops a folder's tags before the new ones go in. */
public class SchedulerDB {
	public static final int REMOVE_BEFORE_UPDATE = 1;
}
