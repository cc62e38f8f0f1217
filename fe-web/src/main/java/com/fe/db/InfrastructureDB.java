package com.fe.db;

import java.util.List;
import java.util.Map;

/** Users' themes and access. */
public abstract class InfrastructureDB extends SuperDB {
	public abstract List getAccessByAppAndUsername(String app, String username) throws Exception;
	public abstract Map getTeamOrg(String filterTheme, List vtheme) throws Exception;
	public abstract List<String> getThemeByUsernameAccess(String userid) throws Exception;
	public abstract Map getThemes4Users(String columnUser) throws Exception;
	public abstract List getUserPermissionNewQuery(String userid) throws Exception;
	public abstract void updateBloomberDailyCounter(String today, int bbCounter) throws Exception;
}
