/*
 * Lists and deletes saved charts in the database that HistoricalMarketData names, for calls from
 * the web client. Each method gets a UtilDB for that database from SuperDB, connects it, and
 * closes it in a finally block.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalMarketData;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;

public class ChartMgmt{



   private Logger log = Logger.getLogger(ChartMgmt.class);
   private HttpServletRequest request=null;
   public ChartMgmt(HttpServletRequest request){
       this.request=request;
   }
   public ChartMgmt(){     }



   /**
    * HistoricalMarketData is built twice, once to choose the UtilDB and once to connect it, so
    * both must give the same database name. connectDB runs before the try, so closeDB runs only
    * after a successful connect.
    */
   public Map getSavedCharts() throws Exception {

      UtilDB ud1 = new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
      ud1.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
      try {
      Map rtn = ud1.listSavedChart(ud1.connection());
      return rtn;
      } finally {
      ud1.closeDB();
      }

   }

   /**
    * Deletes chart cid and then reads the list again on the same connection, so the client gets
    * the list as it is after the delete.
    */
   public Map deleteSavedCharts(int cid) throws Exception {
      UtilDB ud1 = new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
      ud1.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
      try {
      ud1.deleteSavedChart(ud1.connection(), cid);
      Map rtn = ud1.listSavedChart(ud1.connection());
      return rtn;
      } finally {
      ud1.closeDB();
      }

   }

    private HttpServletRequest getRequest()throws Exception{
        return request==null &&WebContextFactory.get()!=null?WebContextFactory.get().getHttpServletRequest():request;
    }
}
