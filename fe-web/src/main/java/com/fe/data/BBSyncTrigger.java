/*
 * Holds one schedule's trigger; BBSyncDB.saveSchedule stores synctype and day as they are, and
 * hour and minute as a zero-padded "HH:mm" text.
 */
package com.fe.data;

/**
 * When a Bloomberg download schedule runs: synctype 1 daily, 2 weekly, 3 monthly, at hour:minute;
 * day is the day of the week (1 Sunday .. 7 Saturday) for weekly, the day of the month for monthly.
 */
public class BBSyncTrigger {
	private int synctype;
	private int hour;
	private int minute;
	private int day;

	public int getSynctype() { return synctype; }
	public void setSynctype(int synctype) { this.synctype = synctype; }
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getMinute() { return minute; }
	public void setMinute(int minute) { this.minute = minute; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }

	public String toString() {
		// The values are not padded, so hour 9 and minute 5 print as "time:9:5".
		return "synctype:" + synctype + " time:" + hour + ":" + minute + " day:" + day;
	}
}
