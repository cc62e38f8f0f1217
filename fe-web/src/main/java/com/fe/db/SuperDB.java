/*
 * Gives each database class its own connection and database name, and builds subclasses for the
 * configured dialect. connectDB opens the connection that connection() returns until closeDB. The
 * factory methods only record a database name on the new object through named, so callers still
 * connect it themselves.
 */
package com.fe.db;

import com.fe.Config;
import com.fe.db.mysql.ContractDBMySql;
import com.fe.db.mysql.UtilDBMySql;
import com.fe.db.mysql.WeatherNewDBMySql;
import com.fe.db.sqlserver.ContractDBSQL;
import com.fe.db.sqlserver.UtilDBSQL;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

/**
 * Base of every database class: one JDBC connection to the database named by connectDB, on the
 * server, user and dialect (mysql or sqlserver) that the settings give.
 */
public class SuperDB {
	private Logger log = Logger.getLogger(SuperDB.class);
	private Connection con;
	private String db;

	public static boolean isSQLServer() {
		return "sqlserver".equalsIgnoreCase(Config.getString("db_dialect"));
	}

	public void connectDB(String dbname) throws Exception {
		this.db = dbname;
		// db_url carries a {db} marker that is replaced with the database name, so one setting
		// serves every database.
		String url = Config.getString("db_url").replace("{db}", dbname);
		log.debug("connecting to " + url);
		con = DriverManager.getConnection(url, Config.getString("db_user"), Config.getString("db_password"));
	}

	public void closeDB() throws Exception {
		// Calling it again, or before connectDB, does nothing, and connection() gives null
		// afterwards.
		if (con != null) con.close();
		con = null;
	}

	public Connection connection() throws Exception {
		return con;
	}

	public String getDb() throws Exception {
		return db;
	}

	/**
	 * Sets the name only; getDb then reports dbname though no connection has been opened.
	 */
	protected <T extends SuperDB> T named(T sdb, String dbname) {
		((SuperDB) sdb).db = dbname;
		return sdb;
	}

	public UtilDB getUtilDB(String dbname) {
		return named(isSQLServer() ? new UtilDBSQL() : new UtilDBMySql(), dbname);
	}

	public ContractDB getContractDB(String table, String dbname) {
		return named(isSQLServer() ? new ContractDBSQL(table) : new ContractDBMySql(table), dbname);
	}

	public WeatherNewDB getWeatherNewDB(String dbname) {
		// Always the MySQL class, whatever db_dialect says.
		return named(new WeatherNewDBMySql(), dbname);
	}
}
