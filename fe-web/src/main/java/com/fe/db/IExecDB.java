/*
 * Lists the strategy catalogue operations that a subclass must supply, on top of the connection
 * handling inherited from SuperDB. Strategies live in folders that are created, listed and moved
 * under a ug value, a strategy can be created as the child of a named parent, and parameter values
 * are fetched per strategy and contract.
 */
package com.fe.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The strategy catalogue: folders, strategies and their parameters. */
public abstract class IExecDB extends SuperDB {
	/**
	 * Takes the parameters as a list of maps, tied to their strategy by name.
	 */
	public abstract void addParameters(ArrayList<Map> parameters, String strategyname) throws Exception;
	public abstract int createChildStrategy(String parentStrategy, String strategyname) throws Exception;
	public abstract int createFolder(String foldername, String ug) throws Exception;
	public abstract int createStrategy(int folderid, String strategyname, String programme) throws Exception;
	public abstract Vector<String> getCommodityTree(String dbname) throws Exception;
	public abstract Vector getContractTree(String dbcontract, String dbcommodity) throws Exception;
	public abstract int getFolderID(String foldername) throws Exception;
	public abstract String getFolderName(int folderid) throws Exception;
	public abstract Map getParameterValues(String strategyname, String contract) throws Exception;
	public abstract Vector getStrategies(Vector vstrategynames) throws Exception;
	/**
	 * Two lookups of one strategy, by name or by numeric id, each giving a Map.
	 */
	public abstract Map getStrategy(String strategyname) throws Exception;
	public abstract Map getStrategy(int id) throws Exception;
	public abstract Vector getUniqueContracts(String strategyname) throws Exception;
	public abstract boolean isParent(String parentname) throws Exception;
	public abstract List listFolders() throws Exception;
	public abstract List listGroups() throws Exception;
	public abstract List listOfFolders(String ug) throws Exception;
	public abstract List listStrategies() throws Exception;
	public abstract void moveFolder(int folderid, String ug) throws Exception;
	public abstract void removeContract(String strategyname, String contract) throws Exception;
	/**
	 * Unlike renameStrategy, this also takes origname, the name before the change.
	 */
	public abstract void renameParentStrategy(int id, String strategyname, String programme, String origname) throws Exception;
	public abstract void renameStrategy(int id, String strategyname, String programme) throws Exception;
	public abstract void setGroupOrder(Vector v) throws Exception;
	public abstract void updateStrategyFolder(int strategyid, int folderid) throws Exception;
}
