-- MariaDB schema of the back end: the databases and tables the jobs need that the code does not
-- create itself. Load it as root: mariadb < fe-web/src/main/resources/schema.sql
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
-- Bloomberg download schedules (BBSyncDB): fields "db~bb|db~bb", contracts split by commas/line breaks
CREATE TABLE IF NOT EXISTS bbsync_schedule (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(200), mkt_secdb VARCHAR(10), dateoption VARCHAR(50),
	date_from DATE, date_to DATE, datenumber INT,
	fields TEXT, contracts TEXT,
	synctype INT, trigger_time VARCHAR(5), trigger_day INT,
	marketsector VARCHAR(50), timezone VARCHAR(50),
	last_executed DATETIME
);
-- Bloomberg reference sync (BBSyncDB): a security's Bloomberg ticker (its name when empty), and when
-- each security and contract was last synchronized (empty: still pending)
ALTER TABLE security_info ADD COLUMN IF NOT EXISTS bbticker VARCHAR(100);
ALTER TABLE security_info ADD COLUMN IF NOT EXISTS last_synced DATETIME;
ALTER TABLE contract_info ADD COLUMN IF NOT EXISTS last_synced DATETIME;
-- Flexi fields (FlexiFieldDB): definitions per data table, and one value row per (idfield, idvalue, field)
CREATE TABLE IF NOT EXISTS flexi_field (
	id INT AUTO_INCREMENT PRIMARY KEY,
	tablename VARCHAR(64) NOT NULL,
	fieldname VARCHAR(100) NOT NULL,
	fieldtype VARCHAR(30),
	displayorder INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS security_flexi_data (
	idfield VARCHAR(64) NOT NULL, idvalue VARCHAR(100) NOT NULL, fieldname VARCHAR(100) NOT NULL, value TEXT,
	PRIMARY KEY (idfield, idvalue, fieldname)
);
CREATE TABLE IF NOT EXISTS commodity_flexi_data LIKE security_flexi_data;
CREATE TABLE IF NOT EXISTS fundamental_flexi_data LIKE security_flexi_data;

-- Datasets of the imports (db_<dataset>_name); asset_master, the <commodity>_<field> tables and
-- saved_charts are created by the code
CREATE DATABASE IF NOT EXISTS fe_market;
CREATE DATABASE IF NOT EXISTS fe_model;
CREATE DATABASE IF NOT EXISTS fe_securities;
CREATE DATABASE IF NOT EXISTS fe_strgy_allocation;
CREATE DATABASE IF NOT EXISTS fe_strgy_indicator;
CREATE DATABASE IF NOT EXISTS fe_tanker;
CREATE DATABASE IF NOT EXISTS fe_weather;

-- Trades (db_trading_name); tblTrading is created by the code
CREATE DATABASE IF NOT EXISTS fe_trading;

-- Weather forecasts and the last map view
CREATE DATABASE IF NOT EXISTS fe_weather_new;
-- The form of a forecast table <node>_forecast (data, one per node: CREATE TABLE x_forecast LIKE
-- forecast_form): one row per report date, time step and longitude row (1..720, half degrees east
-- then west), one column c1..c361 per latitude (half degrees from -90 to 90).
USE fe_weather_new;
SET @c = (WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 361)
	SELECT GROUP_CONCAT(CONCAT('c', i, ' INT') ORDER BY i) FROM n);
SET @q = CONCAT('CREATE TABLE IF NOT EXISTS forecast_form (id INT AUTO_INCREMENT PRIMARY KEY, ',
	'report_date DATE NOT NULL, forecast_date DATE, timestep VARCHAR(10) NOT NULL, longitude INT NOT NULL, ',
	@c, ', KEY (report_date, timestep, longitude))');
PREPARE stmt FROM @q;
EXECUTE stmt;
DEALLOCATE PREPARE stmt;
CREATE DATABASE IF NOT EXISTS fe_weather_world;
USE fe_weather_world;
-- The last map view (one row)
CREATE TABLE IF NOT EXISTS gMap (
	last_latitude DOUBLE NOT NULL,
	last_longitude DOUBLE NOT NULL,
	last_zoomlevel INT NOT NULL
);

-- R function catalogue (db_rfunction_name): RFunctionDBMariaDB
CREATE DATABASE IF NOT EXISTS fe_rfunction;
USE fe_rfunction;
CREATE TABLE IF NOT EXISTS function_group (
	group_uid VARCHAR(50) PRIMARY KEY,
	group_name VARCHAR(200),
	disp_order INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS folder (
	id INT AUTO_INCREMENT PRIMARY KEY,
	folder_name VARCHAR(200),
	group_uid VARCHAR(50),
	disp_order INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS r_function (
	id INT AUTO_INCREMENT PRIMARY KEY,
	folder_id INT,
	function_name VARCHAR(200),
	script_file VARCHAR(500),
	last_modified DATETIME,
	is_class INT DEFAULT 0,
	is_wiki_done INT DEFAULT 0,
	disp_order INT DEFAULT 0,
	deletedon DATETIME,
	owner_tag_id INT,
	lockedby VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS tags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	tagname VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS function_tags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	function_id INT NOT NULL,
	tag_id INT NOT NULL
);
CREATE TABLE IF NOT EXISTS function_followtags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	function_id INT NOT NULL,
	tag_id INT NOT NULL
);
CREATE TABLE IF NOT EXISTS folder_tags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	folder_id INT NOT NULL,
	tag_id INT NOT NULL
);
CREATE TABLE IF NOT EXISTS folder_dependencies (
	folder_id INT NOT NULL,
	related_folder_id INT NOT NULL
);
CREATE TABLE IF NOT EXISTS peer_packages (
	peername VARCHAR(100),
	packagename VARCHAR(100),
	version VARCHAR(50),
	lastchecked DATETIME
);

-- Users' themes and access (db_infrastructure_name): InfrastructureDBMariaDB.
-- tblTeamOrganization has one column per user id beside theme (values such as X, B, C).
CREATE DATABASE IF NOT EXISTS fe_infrastructure;
USE fe_infrastructure;
CREATE TABLE IF NOT EXISTS tblTeamOrganization (
	theme VARCHAR(100) PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS tblInfrastructureInfo (
	date DATE PRIMARY KEY,
	BBGDailyCounter INT
);
CREATE TABLE IF NOT EXISTS ApplicationUserAccess (
	application VARCHAR(100),
	username VARCHAR(100),
	access VARCHAR(100)
);
