/*
 * Lets the web client manage scheduled download queries, the mapping between database fields and
 * remote field names, and reference-data sync for securities and contracts. Each method gets the
 * BBSyncDB object, connects it to the database named by db_bbsync_name, does its reads or writes,
 * and closes the connection, so no connection is held between calls. After a schedule is saved or
 * deleted, BloombergDownloadJob is told to reschedule. Sync methods fetch field values through
 * ConnectBBReference, write them back through BBSyncDB, and then reindex each ticker in Lucene.
 * Failures are reported through ClientErrorMgmt or printed, and then rethrown to the caller.
 */
package com.fe.client;

import com.fe.Config;
import com.fe.connectbl.ConnectBBReference;
import com.fe.data.BBSyncTrigger;
import com.fe.db.BBSyncDB;
import com.fe.db.ReferenceDB;
import com.fe.lucene.LuceneCrawler;
import com.fe.lucene.TickerIndexRecord;
import com.fe.lucene.TokenCollectorFactory;
import com.fe.scheduler.BloombergDownloadJob;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class  BBSyncMgmt{
   /**
    * Read once when the class loads and shared by every instance and by getDBName.
    */
   private static String dbname = Config.getString("db_bbsync_name");

   public static String getDBName(){
       return dbname;
   }


   private Logger log = Logger.getLogger(BBSyncMgmt.class);
   private HttpServletRequest request=null;
   /**
    * Keeps the given request so that getRequest uses it instead of the DWR call context. The
    * session is read during construction, so a request must be given here or a DWR call must be
    * active.
    */
   public BBSyncMgmt(HttpServletRequest request) throws Exception{
       this.request=request;
        String usrat = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
        if (usrat !=null ){
            boolean usratv = usrat.equalsIgnoreCase("true");
        }
   }
   /**
    * Has no stored request, so getRequest must find the current DWR call here or the session read
    * fails.
    */
   public BBSyncMgmt() throws Exception{
        String usrat = (String)getRequest().getSession().getAttribute(AdminMgmt.LOGGED_IN_ATTRIBUTE);
        if (usrat !=null){
            boolean usratv = usrat.equalsIgnoreCase("true");
        }
   }

   /**
    * Never touches a request or session, so it can be used outside a web call. Its argument is
    * ignored.
    */
   public BBSyncMgmt(String forRhinoExposure) throws Exception{     }



   /**
    * Builds the data for the schedule screen: "schedules" holds every row from listAll and
    * "field_mapping" holds the current field mappings. Each row map is changed in place before it
    * is returned.
    */
   public Map loadFirst() throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      syncdb.connectDB(dbname);
      TreeMap rtn = new TreeMap();
      Vector v = syncdb.listAll();
      Vector fields = syncdb.getFieldMapping();
      for (int i=0;i<v.size();i++)
      {
         Map m = (Map)v.get(i);
         Object b = m.get("last_executed");
         // Only Timestamp values are replaced, with a display string of day, short month,
         // two-digit year, hour and minute. Null values and values of any other type are left as
         // they are.
         if ( b instanceof Timestamp && b!=null){
            String recent = new SimpleDateFormat("d MMM,yy  HH:mm").format((java.util.Date)b);
            m.put("last_executed", recent);
         }
      }
      syncdb.closeDB();
      rtn.put("schedules", v);
      rtn.put("field_mapping", fields);
      return rtn;
   }

   /**
    * Returns the field mapping list as it stands after the delete, so the client can redraw it
    * without a second call.
    */
   public Vector deleteMapping(int id) throws Exception{
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      syncdb.connectDB(dbname);
      syncdb.deleteFieldMapping(id);
      Vector fields = syncdb.getFieldMapping();
      syncdb.closeDB();
      return fields;
   }

   /**
    * Like deleteMapping, returns the refreshed mapping list in the same call.
    */
   public Vector addMapping(String dbfield, String bbfield) throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      syncdb.connectDB(dbname);
      syncdb.addFieldMapping(dbfield, bbfield);
      Vector fields = syncdb.getFieldMapping();
      syncdb.closeDB();
      return fields;
   }

   /**
    * Loads one query row and converts it for form display: the date_from and date_to values become
    * dd/MM/yyyy strings, trigger_time is split into numbers, and the packed fields string is
    * expanded into a map.
    */
   public Map getDownloadQuery(long id) throws Exception {
       try{
        BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
        syncdb.connectDB(dbname);
        Map m = syncdb.getDownloadQuery(id);

        Object b = m.get("date_from");
        if (b!=null)
            m.put("date_from", new SimpleDateFormat("dd/MM/yyyy").format((java.util.Date)b));
        Object b1 = m.get("date_to");
        if (b1!=null)
            m.put("date_to", new SimpleDateFormat("dd/MM/yyyy").format((java.util.Date)b1));
        if (m.get("trigger_time")!=null){
        try{
        // For example, "07:45" gives trigger_hour 7 and trigger_minute 45. If the text does not
        // parse, both keys are left out and no error is raised.
        java.util.Date d = new SimpleDateFormat("HH:mm").parse((String)m.get("trigger_time"));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            m.put("trigger_hour", c.get(Calendar.HOUR_OF_DAY));
            m.put("trigger_minute", c.get(Calendar.MINUTE));
            }catch(Exception e){}
        }
            if(m.get("fields")!=null){
                String fields = (String)m.get("fields");
                // The fields value is a list of key~value pairs separated by "|". For example,
                // "a~1|b~2" gives {a=1, b=2}. StringTokenizer skips empty tokens, so an entry such
                // as "a~" or "a~b~c" does not have exactly two parts and is dropped. For a
                // repeated key, the last pair wins.
                StringTokenizer st = new StringTokenizer(fields, "|");
                TreeMap fields1 = new TreeMap();
                while(st.hasMoreTokens()){
                String cfield = st.nextToken();
                    StringTokenizer st1 = new StringTokenizer(cfield, "~");
                    if (st1.countTokens()==2){
                    String ky = st1.nextToken(); String value = st1.nextToken();
                    fields1.put(ky,value);
                    }
                }
            m.put("fieldsmap", fields1);
            }
        syncdb.closeDB();
        return m;
       } catch (Exception e) {
           ClientErrorMgmt.reportError(e,null);
           throw e;
       }


   }

   /**
    * Saves a schedule, rebuilds the scheduled jobs for it, and returns the refreshed schedule list
    * without field_mapping.
    */
   public Map saveSchedule(int id, String name,  boolean mkt_secdb, String dateoption, String datefrom, String dateto, String datenumber,
                                        Vector fields, String contracts, BBSyncTrigger daily, BBSyncTrigger weekly, BBSyncTrigger monthly,
                                        String marketsector, String timezone) throws Exception {
     try{
      log.debug("saveSchedule called");
      int rtn=id;
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      BBSyncTrigger trigobj = new BBSyncTrigger();
      // A trigger is used only when it is the single non-null one of the three, and its synctype
      // is then set to 1, 2 or 3 on the caller's object. In every other case a new default
      // BBSyncTrigger is saved.
      if (daily!=null && weekly==null && monthly==null){trigobj = daily;trigobj.setSynctype(1);}
      if (daily==null && weekly!=null && monthly==null){trigobj = weekly;trigobj.setSynctype(2);}
      if (daily==null && weekly==null && monthly!=null){trigobj = monthly;trigobj.setSynctype(3);}
      log.debug("trigobj:"+trigobj);
      try {
         syncdb.connectDB(dbname);log.debug("after connected");
         java.sql.Date d1 = null;
         java.sql.Date d2 = null;
         log.debug("before parsing:"+datefrom);
         SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
         // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
         // instead of failing. A null string leaves the date as null.
         if (datefrom!=null){log.debug("parseing:"+sf.parse(datefrom));d1 = new java.sql.Date(sf.parse(datefrom).getTime());}
         if (dateto!=null) d2 = new java.sql.Date(sf.parse(dateto).getTime());
         int datenumber1=0;
         // A null or non-numeric datenumber is saved as 0 rather than causing a failure.
         try{datenumber1=Integer.parseInt(datenumber);}catch(Exception e){datenumber1=0;}
         // mkt_secdb is stored as the string "true" or "false". rtn takes the id returned by
         // BBSyncDB, and the rescheduling below uses that id.
         rtn = syncdb.saveSchedule(id, name, mkt_secdb+"", dateoption, d1, d2, datenumber1,
                                   fields, contracts, trigobj, marketsector, timezone);
         syncdb.closeDB();
         // A rescheduling failure is reported but not rethrown, so the saved data stands and the
         // list is still returned.
         try{new BloombergDownloadJob().rescheduleJobs(rtn);}
         catch (Exception e) {
           ClientErrorMgmt.reportError(e,"Couldn't schedule the queries");
          }
      } catch (Exception e) {
         ClientErrorMgmt.reportError(e,"Couldn't save scheduling data");
         throw e;
      }
      // loadFirst opens its own connection. The one used for the save was closed above.
      Map rtn1 = loadFirst();
      rtn1.remove("field_mapping");
      return rtn1;
     } catch (Exception e) {
           ClientErrorMgmt.reportError(e,null);
           throw e;
    }
   }

   /**
    * Does the same save as saveSchedule but does not reschedule jobs, and returns the schedule id
    * instead of the list.
    */
   public int saveSchedule2(int id, String name,  boolean mkt_secdb, String dateoption, String datefrom, String dateto, String datenumber,
                                        Vector fields, String contracts, BBSyncTrigger daily, BBSyncTrigger weekly, BBSyncTrigger monthly,
                                        String marketsector, String timezone) throws Exception {
    try{
      log.debug("saveSchedule called");
      int rtn=id;
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      BBSyncTrigger trigobj = new BBSyncTrigger();
      if (daily!=null && weekly==null && monthly==null){trigobj = daily;trigobj.setSynctype(1);}
      if (daily==null && weekly!=null && monthly==null){trigobj = weekly;trigobj.setSynctype(2);}
      if (daily==null && weekly==null && monthly!=null){trigobj = monthly;trigobj.setSynctype(3);}
      log.debug("trigobj:"+trigobj);
      try {
         syncdb.connectDB(dbname);log.debug("after connected");
         java.sql.Date d1 = null;
         java.sql.Date d2 = null;
         log.debug("before parsing:"+datefrom);
         SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
         if (datefrom!=null){log.debug("parseing:"+sf.parse(datefrom));d1 = new java.sql.Date(sf.parse(datefrom).getTime());}
         if (dateto!=null) d2 = new java.sql.Date(sf.parse(dateto).getTime());
         int datenumber1=0;
         try{datenumber1=Integer.parseInt(datenumber);}catch(Exception e){datenumber1=0;}
         rtn = syncdb.saveSchedule(id, name, mkt_secdb+"", dateoption, d1, d2, datenumber1,
                                   fields, contracts, trigobj, marketsector, timezone);
         syncdb.closeDB();
      } catch (Exception e) {
         ClientErrorMgmt.reportError(e,"Couldn't save scheduling data");
         throw e;
      }
      return rtn;
    } catch (Exception e) {
         ClientErrorMgmt.reportError(e,null);
         throw e;
    }
   }



   /**
    * Uses the raw query map, not the display-converted one from getDownloadQuery. The connection
    * is closed before runQuery starts the download. Returns true unless an exception is thrown.
    */
   public boolean downloadOnDemand(int id) throws Exception {
    try{
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();syncdb.connectDB(dbname);Map m =syncdb.getDownloadQuery(id);syncdb.closeDB();new BloombergDownloadJob().runQuery(m);return true;
    } catch (Exception e) {
        ClientErrorMgmt.reportError(e,"id:"+id);
        throw e;
    }
   }

   /**
    * Removes the query, calls rescheduleJobs with its id so the scheduler sees the removal, and
    * returns the refreshed schedule list.
    */
   public Map deleteQuery(int id) throws Exception {
    try{
        BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
        syncdb.connectDB(dbname);
        syncdb.deleteQuery(id);
        new BloombergDownloadJob().rescheduleJobs(id);
        Map rtn = loadFirst();
        rtn.remove("field_mapping");
        syncdb.closeDB();
        return rtn;
    } catch (Exception e) {
        ClientErrorMgmt.reportError(e,"id:"+id);
        throw e;
    }
   }

   /**
    * Syncs reference data for the securities that BBSyncDB lists (only pending ones when
    * pendingonly is true), using the security field mapping and an empty market sector. Throws if
    * there are no securities or no fields.
    */
   public Vector bbSynchSecurites(boolean pendingonly) throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      ReferenceDB refdb = ReferenceDB.getReferenceDB();
       try{

      syncdb.connectDB(dbname);refdb.connectDB(dbname);
      // Keys are the identifiers sent in the request, which also come back as the keys of the
      // data. Values are the security names used for updating and indexing.
      Map<String, String> securities = syncdb.getSecurityNames2RefSync(pendingonly);
      if (securities.size()<1) throw new Exception("No Securities to synchronize");

      Vector<Map> sfields = refdb.getSecFieldMapping();
      Vector fields = new Vector();
      for (int i=0;i<sfields.size();i++) fields.add(sfields.get(i).get("bb_fieldname"));
      if (fields.size()<1) throw new Exception("No Fields found to synchronize");
      ConnectBBReference ref = new ConnectBBReference(new Vector(securities.keySet()), fields, "");
      Map<String, Map> data = ref.getData();

      Vector rtn = new Vector();

      Iterator<String> ite = data.keySet().iterator();
      while (ite.hasNext())
      {
        String securityf = ite.next();
        Map record = data.get(securityf);
        String security = securities.get(securityf);
        // The security name is removed from the returned key and the rest is passed on trimmed.
        // For example, key "ABC Equity" with security "ABC" gives "Equity". A null or empty
        // security leaves the whole key in place.
        if (security!=null&&!security.equals(""))
          securityf = securityf.replaceAll(security,"");
        syncdb.updateSecurityReference(security, securityf.trim(), record);
        // The result lists the security of each record returned, and each one is reindexed
        // straight after its update.
        rtn.add(security);
        indexSecurity(security);
      }
      // The finally block closes both connections whether the sync succeeds or fails.
      return rtn;
       }catch (Exception e){e.printStackTrace();throw e;}
       finally{syncdb.closeDB();refdb.closeDB();}
   }

   /**
    * Reindexes one security with a new LuceneCrawler on each call, so the sync loops do one
    * indexing pass per record.
    */
   protected void indexSecurity(String ticker) throws Exception {
    TickerIndexRecord tir = new TickerIndexRecord();
    tir.setTablename(LuceneCrawler.INDEX_TABLE_SECURITY);
    // index only when a token collector is registered for the security table
    if (TokenCollectorFactory.getTokenCollector(tir) != null)
    {
      LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_SECURITY);
      lc.index(ticker);
    }
 }

   /**
    * Syncs one contract using the contract field mapping and the "Comdty" sector. Returns true
    * unless an exception is thrown.
    */
   public boolean bbSynchOneContract(String contract) throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      ReferenceDB refdb = ReferenceDB.getReferenceDB();
       try{
      syncdb.connectDB(dbname);refdb.connectDB(dbname);
      Vector contracts = new Vector();
       contracts.add(contract);
      Vector<Map> sfields = refdb.getFieldMapping();
      Vector fields = new Vector();
      for (int i=0;i<sfields.size();i++) fields.add(sfields.get(i).get("bb_fieldname"));
      if (fields.size()<1) throw new Exception("No Fields found to synchronize");
      ConnectBBReference ref = new ConnectBBReference(contracts, fields, "Comdty");
      Map<String, Map> data = ref.getData();

      Iterator<String> ite = data.keySet().iterator();

      while (ite.hasNext())
      {
        String contract1 = ite.next();
        Map record = data.get(contract1);
        // Every returned record is written under the requested contract name, not under the key
        // that came back.
        syncdb.updateContractReference(contract, record);
        indexContract(contract);
      }
      return true;
       }catch (Exception e){e.printStackTrace();throw e;}
       finally{syncdb.closeDB();refdb.closeDB();}
   }

   /**
    * Same flow as bbSynchSecurites, but limited to the entries that getSecurityName2RefSync
    * returns for the ticker. Returns true instead of a list.
    */
   public boolean bbSynchOneSecurity(String ticker) throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      ReferenceDB refdb = ReferenceDB.getReferenceDB();
       try{

      syncdb.connectDB(dbname);refdb.connectDB(dbname);

      Map<String, String> securities = syncdb.getSecurityName2RefSync(ticker);
      if (securities.size() < 1)
        throw new Exception("No Securities to synchronize");

      Vector<Map> sfields = refdb.getSecFieldMapping();
      Vector fields = new Vector();
      for (int i=0;i<sfields.size();i++) fields.add(sfields.get(i).get("bb_fieldname"));
      if (fields.size()<1) throw new Exception("No Fields found to synchronize");
      ConnectBBReference ref = new ConnectBBReference(new Vector(securities.keySet()), fields, "");
      Map<String, Map> data = ref.getData();

      Iterator<String> ite = data.keySet().iterator();
      while (ite.hasNext())
      {
        String securityf = ite.next();
        Map record = data.get(securityf);
        String security = securities.get(securityf);
        if (security!=null&&!security.equals(""))
          securityf = securityf.replaceAll(security,"");
        syncdb.updateSecurityReference(security, securityf.trim(), record);
        indexSecurity(security);
      }

      return true;
      }catch (Exception e){e.printStackTrace();throw e;}
       finally{syncdb.closeDB();refdb.closeDB();}
   }


   /**
    * Syncs the contracts that BBSyncDB lists (only pending ones when pendingonly is true) using
    * the "Comdty" sector. Throws if there are no contracts or no fields.
    */
   public Vector bbSynchContracts(boolean pendingonly) throws Exception {
      BBSyncDB syncdb = BBSyncDB.getBBSyncDB();
      ReferenceDB refdb = ReferenceDB.getReferenceDB();
     try{
      syncdb.connectDB(dbname);refdb.connectDB(dbname);
      Vector contracts = null;
      contracts = syncdb.getContractNames2RefSync(pendingonly);
      if (contracts.size()<1) throw new Exception("No Contract to synchronize");
      Vector<Map> sfields = refdb.getFieldMapping();
      Vector fields = new Vector();
      for (int i=0;i<sfields.size();i++) fields.add(sfields.get(i).get("bb_fieldname"));
      if (fields.size()<1) throw new Exception("No Fields found to synchronize");
      ConnectBBReference ref = new ConnectBBReference(contracts, fields, "Comdty");
      Map<String, Map> data = ref.getData();
      Vector rtn = new Vector();

      Iterator<String> ite = data.keySet().iterator();
      while (ite.hasNext())
      {
        // The returned key is used directly as the contract name, so a contract with no returned
        // data is neither updated nor listed in the result.
        String contract = ite.next();
        Map record = data.get(contract);
        syncdb.updateContractReference(contract, record);
        rtn.add(contract);indexContract(contract);
      }
      return rtn;
      }catch (Exception e){e.printStackTrace();throw e;}
       finally{syncdb.closeDB();refdb.closeDB();}
   }

 /**
  * Reindexes one contract with a new LuceneCrawler on each call.
  */
 private void indexContract(String ticker) throws Exception {
    TickerIndexRecord tir = new TickerIndexRecord();
    tir.setTablename(LuceneCrawler.INDEX_TABLE_CONTRACT);
    // index only when a token collector is registered for the contract table
    if (TokenCollectorFactory.getTokenCollector(tir) != null)
    {
      LuceneCrawler lc = new LuceneCrawler(LuceneCrawler.INDEX_TABLE_CONTRACT);
      lc.index(ticker);
    }
  }
    /**
     * A request given to the constructor wins. Otherwise the current DWR call's request is used,
     * and the result is null if neither exists.
     */
    private HttpServletRequest getRequest()throws Exception{
        return request==null &&WebContextFactory.get()!=null?WebContextFactory.get().getHttpServletRequest():request;
    }
}
