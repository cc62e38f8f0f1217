-- MariaDB schema of the back end: the databases and tables the jobs need that the code does not
-- create itself. Load it as root: mariadb < 001_com/src/main/resources/schema.sql
CREATE USER IF NOT EXISTS 'fe'@'localhost' IDENTIFIED BY 'fe';
GRANT ALL PRIVILEGES ON *.* TO 'fe'@'localhost';

-- Reference data and Bloomberg field mappings (db_bbsync_name)
CREATE DATABASE IF NOT EXISTS fe_reference;
USE fe_reference;
CREATE TABLE IF NOT EXISTS static_field_mapping (
	id INT AUTO_INCREMENT PRIMARY KEY,
	friendly_name VARCHAR(100),
	bb_fieldname VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS security_static_fieldmapping (
	id INT AUTO_INCREMENT PRIMARY KEY,
	friendly_name VARCHAR(100),
	bb_fieldname VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS commodity_info (
	commodity VARCHAR(50) PRIMARY KEY,
	bbticker VARCHAR(100), fepricesample VARCHAR(100), fetradeunit VARCHAR(100), glsample VARCHAR(100),
	glticker VARCHAR(100), multiplefactorbn VARCHAR(100), name VARCHAR(200), nepricesample VARCHAR(100),
	netradeunit VARCHAR(100), nename VARCHAR(200), sector VARCHAR(100), units VARCHAR(100), multiplefactor VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS contract_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100) NOT NULL,
	commodity_specify VARCHAR(50),
	last_trade_date DATE
);
CREATE TABLE IF NOT EXISTS contract_info_fields (
	contract_id INT NOT NULL,
	bb_fieldname VARCHAR(100) NOT NULL,
	value VARCHAR(500)
);
CREATE TABLE IF NOT EXISTS security_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100) NOT NULL
);
CREATE TABLE IF NOT EXISTS security_info_fields (
	security_id INT NOT NULL,
	bb_fieldname VARCHAR(100) NOT NULL,
	value VARCHAR(500)
);

-- Trades (db_trading_name); tblTrading is created by the code
CREATE DATABASE IF NOT EXISTS fe_trading;

-- Weather forecasts and the last map view
CREATE DATABASE IF NOT EXISTS fe_weather_new;
CREATE DATABASE IF NOT EXISTS fe_weather_world;
