package com.fe.scheduler;

public class BloombergDownloadJob {
	public void rescheduleJobs(int scheduleId) throws Exception { throw new UnsupportedOperationException("issue 7"); }
}
