/*
 * Declares user, theme and access lookups for a subclass to supply, and provides splitInList, a
 * static helper that subclasses can use to turn comma-separated text with quoted items into a
 * list.
 */
package com.fe.db;

import java.util.ArrayList;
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

    /**
     * Splits on commas, honoring single quotes with '' as an escaped quote. For example, "a,
     * 'b,c', 'd''e'" gives [a, b,c, d'e]. Unquoted parts are trimmed and quoted parts are kept
     * verbatim. Text before the first quote of a part is dropped, as is text after its closing
     * quote. Null or blank input gives an empty list, and a trailing comma adds an empty string.
     */
    protected static List<String> splitInList(String list)
    {
        List<String> values=new ArrayList<String>();
        if (list==null || list.trim().equals("")) return values;
        StringBuilder cur=new StringBuilder();
        // quoted records that the current part has met a quote, inQuote that the scan is between
        // its quotes; once a quote has closed, unquoted text is ignored until the next comma.
        boolean quoted=false, inQuote=false;
        for (int i=0;i<list.length();i++)
        {
            char c=list.charAt(i);
            if (inQuote)
            {
                if (c=='\'')
                {
                    // i is moved past the second quote so it is not read as the start of a new
                    // quoted run.
                    if (i+1<list.length() && list.charAt(i+1)=='\'') { cur.append('\''); i++; }
                    else inQuote=false;
                }
                else cur.append(c);
            }
            else if (c=='\'')
            {
                // The buffer is cleared only on a part's first quote, so a second quoted run joins
                // the first: "'ab' 'cd'" gives abcd, because the space between them is unquoted
                // text after a quote and is dropped.
                if (!quoted) cur.setLength(0);
                inQuote=true;
                quoted=true;
            }
            else if (c==',')
            {
                values.add(quoted?cur.toString():cur.toString().trim());
                cur.setLength(0);
                quoted=false;
            }
            else if (!quoted) cur.append(c);
        }
        // The last part has no comma after it; an unclosed quote still yields what was read, so
        // "'abc" gives [abc].
        values.add(quoted?cur.toString():cur.toString().trim());
        return values;
    }
}
