/*
 * Keeps one Quartz job per saved download query, keyed by the query id in group bbsync, and runs
 * the query whenever its cron trigger fires. At start-up the listener loads all queries and
 * reschedules each one, and rescheduleJobs is also how a trigger is rebuilt after a query changes.
 * A fired job carries only the id and rereads the query, so edits made after scheduling still
 * apply. runQuery fetches dated values through BloombergService, writes them as numbers with the
 * duplicate check into per-commodity-and-field tables, and then stamps last_executed.
 */
package com.fe.scheduler;

import com.fe.client.BBSyncMgmt;
import com.fe.client.ClientErrorMgmt;
import com.fe.client.MigrationMgmt;
import com.fe.data.Contract;
import com.fe.db.BBSyncDB;
import com.fe.db.ContractDB;
import com.fe.db.ReferenceDB;
import com.fe.db.SuperDB;
import com.fe.migrate.historical.HistoricalData;
import com.fe.migrate.historical.HistoricalMarketData;
import com.fe.migrate.historical.HistoricalSecuritiesData;
import com.fe.stubs.BloombergService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The saved Bloomberg download queries (bbsync_schedule) on Quartz: one job and one cron trigger a
 * schedule. As the web app's listener it starts the scheduler with every saved schedule.
 */
public class BloombergDownloadJob implements Job, ServletContextListener {
	/**
	 * Used for both job and trigger keys; callers look jobs up as JobKey(id, "bbsync").
	 */
	private static final String GROUP = "bbsync";
	private Logger log = Logger.getLogger(BloombergDownloadJob.class);

	private static Scheduler scheduler() throws Exception {
		// The scheduler is started lazily, so rescheduleJobs works even when the listener never
		// ran.
		Scheduler s = StdSchedulerFactory.getDefaultScheduler();
		if (!s.isStarted()) s.start();
		return s;
	}

	public void contextInitialized(ServletContextEvent sce) {
		try {
			BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
			syncdb.connectDB(BBSyncMgmt.getDBName());
			Vector v = syncdb.listAll();
			// The connection is closed before scheduling because each rescheduleJobs call opens
			// its own.
			syncdb.closeDB();
			scheduler();
			// rescheduleJobs rethrows, so the first schedule that fails is reported here and ends
			// the loop, leaving the later schedules unscheduled.
			for (Object m : v) rescheduleJobs(((Number) ((Map) m).get("id")).intValue());
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "Couldn't start the download schedules");
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		try {
			// Shutting the scheduler down stops triggers from firing after the web app is
			// undeployed.
			StdSchedulerFactory.getDefaultScheduler().shutdown();
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, null);
		}
	}

	/** Replaces the schedule's trigger by its synctype (1 daily, 2 weekly, 3 monthly), time and timezone; none when it is gone. */
	public void rescheduleJobs(int scheduleId) throws Exception {
		try {
			Scheduler s = scheduler();
			JobKey key = new JobKey("" + scheduleId, GROUP);
			// Deleting first removes the old job with its trigger, so scheduleJob cannot clash
			// with an existing key and a query that is gone or unscheduled ends up with no job.
			s.deleteJob(key);
			BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
			syncdb.connectDB(BBSyncMgmt.getDBName());
			Map m = syncdb.getDownloadQuery(scheduleId);
			syncdb.closeDB();
			// An unknown id gives a map without these keys, so the method returns with the job
			// already removed.
			if (m.get("synctype") == null || m.get("trigger_time") == null) return;
			String[] hm = ((String) m.get("trigger_time")).split(":");
			// trigger_time is expected as hours:minutes, for example "07:30" gives "0 30 7"
			// (Quartz order: seconds, minutes, hours); parseInt drops the leading zeros.
			String at = "0 " + Integer.parseInt(hm[1]) + " " + Integer.parseInt(hm[0]);
			Object day = m.get("trigger_day");
			String cron = null;
			// With "07:30", type 1 gives "0 30 7 * * ?", type 2 with day 2 gives "0 30 7 ? * 2"
			// (day-of-week), and type 3 with day 15 gives "0 30 7 15 * ?". Quartz needs "?" in one
			// of the two day fields.
			switch (((Number) m.get("synctype")).intValue()) {
			case 1: cron = at + " * * ?"; break;
			case 2: cron = at + " ? * " + day; break;
			case 3: cron = at + " " + day + " * ?"; break;
			// Any other synctype leaves the query without a job.
			default: return;
			}
			CronScheduleBuilder cs = CronScheduleBuilder.cronSchedule(cron);
			String tz = (String) m.get("timezone");
			// A blank timezone keeps the JVM default. TimeZone.getTimeZone gives GMT for an ID it
			// does not know.
			if (tz != null && !tz.trim().equals("")) cs = cs.inTimeZone(TimeZone.getTimeZone(tz.trim()));
			// The id stored in the job data is what execute reads back.
			s.scheduleJob(JobBuilder.newJob(BloombergDownloadJob.class).withIdentity(key).usingJobData("id", scheduleId).build(),
					TriggerBuilder.newTrigger().withIdentity(key.getName(), GROUP).withSchedule(cs).build());
			log.info("download query " + scheduleId + " scheduled: " + cron + " " + tz);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "id:" + scheduleId);
			// The error is rethrown after reporting so the caller that saved the schedule sees the
			// failure.
			throw e;
		}
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		int id = context.getMergedJobDataMap().getInt("id");
		try {
			BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
			syncdb.connectDB(BBSyncMgmt.getDBName());
			Map m = syncdb.getDownloadQuery(id);
			syncdb.closeDB();
			runQuery(m);
		} catch (Exception e) {
			ClientErrorMgmt.reportError(e, "id:" + id);
			// Wrapping the error marks this run as failed to Quartz; the trigger still fires next
			// time.
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Runs a saved query (a getDownloadQuery row): the historical values of its contracts and fields
	 * from date_from to date_to (else the last datenumber days) go into the <commodity>_<field> tables
	 * of the market (mkt_secdb "true") or securities database; then last_executed is set.
	 */
	public void runQuery(Map m) throws Exception {
		// getDownloadQuery gives a map without id for an unknown query.
		if (m.get("id") == null) throw new Exception("No such download query");
		Date to = m.get("date_to") != null ? (Date) m.get("date_to") : new Date();
		Date from = (Date) m.get("date_from");
		if (from == null) {
			Calendar c = Calendar.getInstance();
			c.setTime(to);
			// For example, to 2024-03-31 with datenumber 5 gives from 2024-03-26; a null
			// datenumber makes from equal to to.
			c.add(Calendar.DATE, -(m.get("datenumber") == null ? 0 : ((Number) m.get("datenumber")).intValue()));
			from = c.getTime();
		}
		Map<String, String> fields = new HashMap<String, String>();
		// For example, "px~PXa|vol~VOLa" gives {PXa: px, VOLa: vol}. The map is keyed by the
		// service's field name because results come back under that name, and an entry without
		// exactly one "~" is dropped.
		for (String f : ((String) m.get("fields")).split("\\|")) {
			String[] dbbb = f.split("~");
			if (dbbb.length == 2) fields.put(dbbb[1].trim(), dbbb[0].trim());
		}
		String sector = m.get("marketsector") == null ? "" : ((String) m.get("marketsector")).trim();
		Map<String, String> tickers = new TreeMap<String, String>();
		// For example, contract "C1" with sector "Comdty" gives ticker "C1 Comdty", and an empty
		// sector leaves "C1". The ticker maps back to the bare contract.
		for (String c : ((String) m.get("contracts")).split("[,\r\n]"))
			if (!c.trim().equals("")) tickers.put((c.trim() + " " + sector).trim(), c.trim());

		ReferenceDB refdb = ReferenceDB.getReferenceDB();
		refdb.connectDB(BBSyncMgmt.getDBName());
		Map<String, Vector> comContracts = (Map<String, Vector>) refdb.getComContracts().get("contract");
		refdb.closeDB();
		Map<String, String> commodity = new HashMap<String, String>();
		for (Map.Entry<String, Vector> e : comContracts.entrySet())
			for (Object c : e.getValue()) commodity.put(c.toString().trim(), e.getKey());

		// A MigrationMgmt is created here only to reach the dataset's database setting. Only the
		// string "true" selects the market database.
		String db = "true".equals(m.get("mkt_secdb")) ? new HistoricalMarketData(new MigrationMgmt()).getDB()
				: new HistoricalSecuritiesData(new MigrationMgmt()).getDB();
		// Results are nested as ticker, then the service's field name, then date, then value text.
		Map<String, Map<String, SortedMap<Date, String>>> data = new BloombergService().historicalData(tickers.keySet(), fields.keySet(), from, to);
		for (Map.Entry<String, Map<String, SortedMap<Date, String>>> sec : data.entrySet()) {
			String contract = tickers.get(sec.getKey());
			// a name that is no contract in the reference database is a security: its own table prefix
			String com = commodity.getOrDefault(contract, contract);
			for (Map.Entry<String, SortedMap<Date, String>> f : sec.getValue().entrySet()) {
				Vector records = new Vector();
				for (Map.Entry<Date, String> v : f.getValue().entrySet()) {
					Contract record = new Contract();
					record.setName(contract);
					record.setCdate(v.getKey());
					try {
						// A value that is not a number is logged and skipped, and the rest of the
						// series is still stored.
						record.setValue(Double.parseDouble(v.getValue()));
						records.add(record);
					} catch (NumberFormatException e) {
						log.warn(contract + " " + f.getKey() + " " + v.getKey() + ": not a number: " + v.getValue());
					}
				}
				String field = fields.get(f.getKey());
				// For example, commodity "Tcom" with field "px" writes to table "Tcom_px".
				ContractDB cdb = new SuperDB().getContractDB(HistoricalData.resolvedColName(com) + "_" + HistoricalData.resolvedColName(field), db);
				cdb.connectDB(db);
				cdb.updateMasterTable(cdb.connection(), com, field);
				cdb.createTable(cdb.connection(), 8);
				// Updating instead of adding means rerunning the query overwrites existing
				// contract-and-date rows.
				cdb.updateRecords(cdb.connection(), records);
				cdb.closeDB();
			}
		}
		BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
		syncdb.connectDB(BBSyncMgmt.getDBName());
		// last_executed is stamped only after every table is written, so a failed run leaves it
		// unchanged.
		syncdb.updateLastExecuted(((Number) m.get("id")).longValue());
		syncdb.closeDB();
		log.info("download query " + m.get("id") + " ran for " + data.keySet());
	}
}
