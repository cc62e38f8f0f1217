// Example for DbWrapper: run it with the Rhino shell as the README says.
// It writes a numeric and a string field of the commodity "Script Crude" into fe_market.
var w = new Packages.com.fe.rhino.DbWrapper();
w.setDb("fe_market");
w.setCommodity("Script Crude");

w.setFieldname("Close");
w.createSchemaIfNotExist();
w.createNumericRecord("CLF5", 71.5, java.sql.Date.valueOf("2024-01-02"));
w.createNumericRecord("CLG5", 72.25, java.sql.Date.valueOf("2024-01-02"));
w.updateNumericRecord("CLF5", 70.75, java.sql.Date.valueOf("2024-01-02"));

w.setFieldname("Rating");
w.createSValSchemaIfNotExist();
w.createStringRecord("CLF5", "buy", java.sql.Date.valueOf("2024-01-02"));
w.createStringRecord("CLG5", "hold", java.sql.Date.valueOf("2024-01-02"));
w.updateStringRecord("CLG5", "sell", java.sql.Date.valueOf("2024-01-02"));
print("written to fe_market: Script_Crude_Close and Script_Crude_Rating");
