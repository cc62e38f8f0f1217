/*
 * Provides model-data operations for the web client, built on MigrationMgmt: generating contract
 * lists, importing current and historical model files, and listing field tables. Each operation
 * passes this object to CurrentModelData or HistoricalModelData, which also supply the database
 * name. Every failure is reported through ClientErrorMgmt, with the call's arguments as context,
 * and then rethrown.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.current.CurrentModelData;
import com.fe.migrate.historical.HistoricalModelData;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ModelMgmt extends MigrationMgmt{


   private Logger log = Logger.getLogger(ModelMgmt.class);

   /**
    * When all commodities are selected, generateAllContracts also receives the date query and
    * commodity filters. Otherwise generateContracts gets only the database and field table, and
    * those filters are not used.
    */
   public String genModelContracts(String  fieldtable, boolean allCommoditiesSelected,
                                       String dateQuery, Vector commodities, String commString)throws Exception{
       try{
      if (allCommoditiesSelected)
        return generateAllContracts(new HistoricalModelData(this).getDB(),
                                       fieldtable,  dateQuery, commodities, commString);
      else
        return generateContracts(new HistoricalModelData(this).getDB(),
                                       fieldtable);
       }catch (Exception e){
           ClientErrorMgmt.reportError(e,"fieldtable:"+fieldtable+
                                        ",allCommoditiesSelected:"+allCommoditiesSelected+
                                        ",dateQuery:"+dateQuery+
                                        ",commodities:"+commodities+
                                        ",commString:"+commString);throw e;
       }
   }

/**
 * Starts the import only when CurrentModelData finds source files. An empty list becomes an
 * exception, so true means startProcess returned without error.
 */
public boolean importModelCurrentData() throws Exception{
         CurrentModelData cd = new CurrentModelData(this);
         try{
            if (cd.getFiles().length>0){cd.startProcess();}
            else throw new Exception("Importing Current data failed. No source files found!");
            return true;
         }
         catch (Exception e) {
            ClientErrorMgmt.reportError(e,null);
            throw e;
         }
   }

   public boolean importModelHistoryData(boolean ignoreDupCheck) throws Exception{
         // The flag is inverted: passing true turns off the duplicate check in startProcess.
         boolean duplicateCheck = !ignoreDupCheck;
         HistoricalModelData hd = new HistoricalModelData(this);
         try{            
              // The status message is set before the file check, so the client sees
              // "Processing..." even when no files are found.
              setMessageClientServe("Processing...");
              if (hd.getFiles().length>0){ setMessageClientServe("Processing...");hd.startProcess(duplicateCheck);}
              else throw new Exception("Importing historical data failed. No source files found!");
              return true;
         } catch (Exception e) {
             e.printStackTrace();
             ClientErrorMgmt.reportError(e,"ignoreDupCheck:"+ignoreDupCheck);
             throw e;
         }
   }

   public List getModelFieldTables(String mtable) throws Exception{
       try{
           return getFieldTables(new HistoricalModelData(this).getDB(), mtable);
       } catch (Exception e) {
            ClientErrorMgmt.reportError(e,"mtable:"+mtable);
            throw e;
       }
   }

   /**
    * The connection is closed in finally whether or not listing succeeds. A failure is reported
    * here and then again by getModelFieldTables once it is rethrown.
    */
   private List getFieldTables(String db, String mtable) throws Exception {
        UtilDB ub = new SuperDB().getUtilDB(db);
        try{
            ub.connectDB(db);
            List rtn = ub.listFieldTables(ub.connection(), mtable);
            return rtn;
        } catch (Exception e) {
             ClientErrorMgmt.reportError(e,"mtable:"+mtable);
             throw e;
        } finally {
            ub.closeDB();
        }
   }
      
}
