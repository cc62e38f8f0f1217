-- SQL Server schema of the tables the SQL Server classes use and the code does not create itself:
-- run it in each database the program connects to. Written so that H2 in MSSQLServer mode, the
-- stand-in for SQL Server, runs it (CREATE TABLE IF NOT EXISTS), e.g. on every connection:
-- db_url=jdbc:h2:mem:{db};MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema-sqlserver.sql'
-- On a real SQL Server drop the IF NOT EXISTS and the SET line (H2 only: the columns named value).
SET NON_KEYWORDS VALUE;

-- Reference data and Bloomberg field mappings (ReferenceDBSQL)
CREATE TABLE IF NOT EXISTS static_field_mapping (id INT IDENTITY(1,1) PRIMARY KEY, friendly_name VARCHAR(100), bb_fieldname VARCHAR(100));
CREATE TABLE IF NOT EXISTS security_static_fieldmapping (id INT IDENTITY(1,1) PRIMARY KEY, friendly_name VARCHAR(100), bb_fieldname VARCHAR(100));
CREATE TABLE IF NOT EXISTS commodity_info (commodity VARCHAR(50) PRIMARY KEY, bbticker VARCHAR(100), fepricesample VARCHAR(100),
	fetradeunit VARCHAR(100), glsample VARCHAR(100), glticker VARCHAR(100), multiplefactorbn VARCHAR(100), name VARCHAR(200),
	nepricesample VARCHAR(100), netradeunit VARCHAR(100), nename VARCHAR(200), sector VARCHAR(100), units VARCHAR(100), multiplefactor VARCHAR(100));
CREATE TABLE IF NOT EXISTS contract_info (id INT IDENTITY(1,1) PRIMARY KEY, name VARCHAR(100) NOT NULL, commodity_specify VARCHAR(50), last_trade_date DATE);
CREATE TABLE IF NOT EXISTS contract_info_fields (contract_id INT NOT NULL, bb_fieldname VARCHAR(100) NOT NULL, value VARCHAR(500));
CREATE TABLE IF NOT EXISTS security_info (id INT IDENTITY(1,1) PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE IF NOT EXISTS security_info_fields (security_id INT NOT NULL, bb_fieldname VARCHAR(100) NOT NULL, value VARCHAR(500));

-- Strategy catalogue (IExecDBSQL)
CREATE TABLE IF NOT EXISTS ie_group (group_uid VARCHAR(50) PRIMARY KEY, group_name VARCHAR(200), disp_order INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ie_folder (id INT IDENTITY(1,1) PRIMARY KEY, folder_name VARCHAR(200), group_uid VARCHAR(50));
CREATE TABLE IF NOT EXISTS ie_strategy (id INT IDENTITY(1,1) PRIMARY KEY, folder_id INT, parent_strategy VARCHAR(200),
	strategy_name VARCHAR(200), file_name VARCHAR(500));
CREATE TABLE IF NOT EXISTS ie_parameter (strategy_name VARCHAR(200), contract VARCHAR(100), placeholder VARCHAR(100), value VARCHAR(500));
CREATE TABLE IF NOT EXISTS commodityRef (commodity VARCHAR(50) PRIMARY KEY, orderNo INT);

-- R function catalogue (RFunctionDBSQL)
CREATE TABLE IF NOT EXISTS function_group (group_uid VARCHAR(50) PRIMARY KEY, group_name VARCHAR(200), disp_order INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS folder (id INT IDENTITY(1,1) PRIMARY KEY, folder_name VARCHAR(200), group_uid VARCHAR(50), disp_order INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS r_function (id INT IDENTITY(1,1) PRIMARY KEY, folder_id INT, function_name VARCHAR(200), script_file VARCHAR(500),
	last_modified DATETIME, is_class INT DEFAULT 0, is_wiki_done INT DEFAULT 0, disp_order INT DEFAULT 0, deletedon DATETIME,
	owner_tag_id INT, lockedby VARCHAR(100));
CREATE TABLE IF NOT EXISTS tags (id INT IDENTITY(1,1) PRIMARY KEY, tagname VARCHAR(200));
CREATE TABLE IF NOT EXISTS function_tags (id INT IDENTITY(1,1) PRIMARY KEY, function_id INT NOT NULL, tag_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS function_followtags (id INT IDENTITY(1,1) PRIMARY KEY, function_id INT NOT NULL, tag_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS folder_tags (id INT IDENTITY(1,1) PRIMARY KEY, folder_id INT NOT NULL, tag_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS folder_dependencies (folder_id INT NOT NULL, related_folder_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS peer_packages (peername VARCHAR(100), packagename VARCHAR(100), version VARCHAR(50), lastchecked DATETIME);

-- Users' themes and access (InfrastructureDBSQL); tblTeamOrganization has one column per user id
CREATE TABLE IF NOT EXISTS tblTeamOrganization (theme VARCHAR(100) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS tblInfrastructureInfo ([date] DATE PRIMARY KEY, BBGDailyCounter INT);
CREATE TABLE IF NOT EXISTS ApplicationUserAccess (application VARCHAR(100), username VARCHAR(100), access VARCHAR(100));
