/*
 * Builds SQL Server WHERE-clause fragments from a map of filter settings. constructDateInputQuery
 * picks one date condition by filtertype and hands named presets to constructRecentQuery.
 * constructQueueHistoryQuery starts from that date condition and appends AND clauses for status,
 * task type, free-text and dropdown filters. Those clauses refer to tables aliased a and b. A
 * method returns null when it builds no condition.
 */
package com.fe.db.sqlserver;

import com.fe.db.ConstructQueryDB;

import java.util.Map;

/**
 * SQL Server variant of ConstructQueryDB; its date arithmetic uses GETDATE, DATEADD and
 * current_timestamp.
 */
public class ConstructQueryDBSQL extends ConstructQueryDB {

	/**
	 * Returns null for a null map, an unknown filter value or unusable input. The keys a branch
	 * reads are turned into text with toString, so a missing key there throws
	 * NullPointerException.
	 */
	@Override
	public String constructDateInputQuery(Map rtnobj){
	/*
		this function constructs query which is used for date fields
		rtnobj contain {
			filtertype
			filtervalue
			number
			dobj1Success
			dobj1Sqldate
			dobj2Success
			dobj2Sqldate
			cdatefield
		}
	*/
		if(rtnobj==null){
			return null;
		}
		
		String q=null;
		
		// A missing filtertype becomes empty text, which falls through to the options branch.
		String filtertype=(rtnobj.get("filtertype")==null)?"":rtnobj.get("filtertype").toString();
		
		//[START]daterange----------------------
		if("daterange".equals(filtertype)){
			String dobj1Success=rtnobj.get("dobj1Success").toString();
			String dobj2Success=rtnobj.get("dobj2Success").toString();
			
			String cdatefield=rtnobj.get("cdatefield").toString();

			String dobj1Sqldate=rtnobj.get("dobj1Sqldate").toString();
			String dobj2Sqldate=rtnobj.get("dobj2Sqldate").toString();
			
			// Both dates must have parsed; a flag counts only when its text is exactly "true", so
			// Boolean.TRUE also passes.
			if("true".equals(dobj1Success) && "true".equals(dobj2Success)){
				// Single quotes inside the dates are doubled so each stays one string literal;
				// cdatefield is inserted as given.
				q=cdatefield+" BETWEEN '"+dobj1Sqldate.replace("'","''")+"' AND '"+dobj2Sqldate.replace("'","''")+"'";
			}
		}
		//[END]daterange----------------------
		
		//[START]datefrom----------------------
		else if("datefrom".equals(filtertype)){
			String dobj1Success=rtnobj.get("dobj1Success").toString();
			
			String cdatefield=rtnobj.get("cdatefield").toString();

			String dobj1Sqldate=rtnobj.get("dobj1Sqldate").toString();

			if("true".equals(dobj1Success)){
				// The range ends at the server's current time.
				q=cdatefield+" BETWEEN '"+dobj1Sqldate.replace("'","''")+"' AND GETDATE() ";
			}
		}
		//[END]datefrom----------------------
		
		//[START]number----------------------
		else if("number".equals(filtertype)){
			String filtervalue=rtnobj.get("filtervalue").toString();
			// Gives canonical digits or null: " 7 " becomes "7", while "-3" or "abc" become null
			// and yield no condition.
			String numbr=toNonNegativeInteger(rtnobj.get("number").toString());
			
			String cdatefield=rtnobj.get("cdatefield").toString();
			
			if(numbr==null){
				q=null;
			}
			else if("ndays".equals(filtervalue)){
				// For example, number 7 with ndays gives
				// "cdatefield>=DATEADD(day,-7,current_timestamp) "; an unlisted filtervalue leaves
				// q null.
				q=cdatefield+">=DATEADD(day,-"+numbr+",current_timestamp) ";
			}
			else if("nweeks".equals(filtervalue)){
				q=cdatefield+">=DATEADD(week,-"+numbr+",current_timestamp) ";
			}
			else if("nmonths".equals(filtervalue)){
				q=cdatefield+">=DATEADD(month,-"+numbr+",current_timestamp) ";
			}
			else if("nyears".equals(filtervalue)){
				q=cdatefield+">=DATEADD(year,-"+numbr+",current_timestamp) ";
			}
		}
		//[END]number----------------------
		
		//[START]options----------------------
		else{
			Object filtervalue=rtnobj.get("filtervalue");
			
			String cdatefield=rtnobj.get("cdatefield").toString();
			
			if(filtervalue!=null && !"".equals(filtervalue.toString()) && cdatefield!=null && !"".equals(cdatefield.toString())){
				// Here filtervalue is a preset name such as last1Hour.
				q=constructRecentQuery(cdatefield,filtervalue.toString());
			}else{
				q=null;
			}
		}
		//[END]options----------------------
		
		return q;
	}
	
	/**
	 * Zero is allowed, giving a window that starts now. Text beyond the int range throws
	 * NumberFormatException and returns null like any other bad text.
	 */
	private static String toNonNegativeInteger(String value){
		try{
			int n=Integer.parseInt(value.trim());
			return (n<0)?null:String.valueOf(n);
		}catch(NumberFormatException e){
			return null;
		}
	}
	
	/**
	 * Maps a fixed, case-sensitive preset name to a lower bound on field. For example, last10Week
	 * gives "field>=DATEADD(week,-10,current_timestamp)"; any unlisted name returns null.
	 */
	@Override
	public String constructRecentQuery(String field,String dateQuery){
		if(field==null || "".equals(field)){
			return null;
		}
		if(dateQuery==null || "".equals(dateQuery)){
			return null;
		}
		String q=null;
		if("last1Hour".equals(dateQuery)){
			q=field+">=DATEADD(hour,-1,current_timestamp)";
		}else if("last2Hour".equals(dateQuery)){
			q=field+">=DATEADD(hour,-2,current_timestamp)";
		}else if("last5Hour".equals(dateQuery)){
			q=field+">=DATEADD(hour,-5,current_timestamp)";
		}else if("last10Hour".equals(dateQuery)){
			q=field+">=DATEADD(hour,-10,current_timestamp)";
		}else if("last1Day".equals(dateQuery)){
			q=field+">=DATEADD(day,-1,current_timestamp)";
		}else if("last2Day".equals(dateQuery)){
			q=field+">=DATEADD(day,-2,current_timestamp)";
		}else if("last3Day".equals(dateQuery)){
			q=field+">=DATEADD(day,-3,current_timestamp)";
		}else if("last1Week".equals(dateQuery)){
			q=field+">=DATEADD(week,-1,current_timestamp)";
		}else if("last10Week".equals(dateQuery)){
			q=field+">=DATEADD(week,-10,current_timestamp)";
		}else if("last1Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-1,current_timestamp)";
		}else if("last2Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-2,current_timestamp)";
		}else if("last3Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-3,current_timestamp)";
		}else if("last6Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-6,current_timestamp)";
		}else if("last12Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-12,current_timestamp)";
		}else if("last18Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-18,current_timestamp)";
		}else if("last24Month".equals(dateQuery)){
			q=field+">=DATEADD(month,-24,current_timestamp)";
		}else if("last3Year".equals(dateQuery)){
			q=field+">=DATEADD(year,-3,current_timestamp)";
		}else if("last4Year".equals(dateQuery)){
			q=field+">=DATEADD(year,-4,current_timestamp)";
		}else if("last5Year".equals(dateQuery)){
			q=field+">=DATEADD(year,-5,current_timestamp)";
		}else if("last10Year".equals(dateQuery)){
			q=field+">=DATEADD(year,-10,current_timestamp)";
		}
		return q;
	}

	/**
	 * Combines the date condition with queue history filters. The extra filters apply only when
	 * queryCheck is "true"; otherwise just the date condition, possibly null, is returned.
	 */
	@Override
	public String constructQueueHistoryQuery(Map rtnobj){
	/*
		this function constructs query for the queue history
		rtnobj contain {
			(date fields used by constructDateInputQuery)
			statfilter
			queryCheck
			scd_typefilter
			fld1
			scd_filterfieldval
			scd_filterddval
		}
	*/
		if(rtnobj==null){
			return null;
		}
		
		String q=null;
		
		q=constructDateInputQuery(rtnobj);
		
		String statfilter=(rtnobj.get("statfilter")==null)?"":rtnobj.get("statfilter").toString();
		
		String scd_typefilter=(rtnobj.get("scd_typefilter")==null)?"":rtnobj.get("scd_typefilter").toString();
		
		// queryCheck must be present, or toString throws NullPointerException.
		if("true".equals(rtnobj.get("queryCheck").toString())){
			
			//no date condition: the filters below follow an always true one
			if(q==null){
				// The always-true start lets every later filter be appended with a leading AND.
				q="1=1";
			}
			
			//status filter
			if(!"".equals(statfilter)){
				// "{null}" and "#success" are markers. #success keeps every status other than
				// success, including NULL, because <> alone drops NULL rows in SQL.
				if("{null}".equals(statfilter)){
					q+=" AND a.status IS NULL";
				}else if("#success".equals(statfilter)){
					q+=" AND (a.status<>'success' OR a.status IS NULL )";
				}else{
					q+=" AND a.status='"+statfilter.replace("'","''")+"'";
				}
			}

			//task_type filter
			q+=("".equals(scd_typefilter))?"":" AND b.taskuid='"+scd_typefilter.replace("'","''")+"'";
			
			//freetext filter builder
			String fld1=(rtnobj.get("fld1")==null)?"":rtnobj.get("fld1").toString();

			
			String scd_filterfieldval=(rtnobj.get("scd_filterfieldval")==null)?"":rtnobj.get("scd_filterfieldval").toString();
			String val1;
			String q1="";
			
			// tag is excluded here because it takes its value from the dropdown. fld1 values other
			// than name and scheduler_id leave q1 empty, so nothing is added.
			if(!"".equals(fld1) && !"tag".equals(fld1) && !"".equals(scd_filterfieldval)){
				
				val1=scd_filterfieldval;
				
				if("name".equals(fld1)){
					// The value matches anywhere in the name; any % or _ in it keeps its LIKE
					// meaning.
					q1=" b.name LIKE '%"+val1.replace("'","''")+"%' ";
				}
				
				if("scheduler_id".equals(fld1)){
					q1=" a.scheduler_id='"+val1.replace("'","''")+"'";
				}
				
				q+=("".equals(q1))?"":" AND "+q1+" ";
			}
			
			
			// The dropdown value is used only when fld1 is host or tag. q1 is reassigned before
			// each append, so a clause is never added twice.
			String scd_filterddval=(rtnobj.get("scd_filterddval")==null)?"":rtnobj.get("scd_filterddval").toString();
			//drop down filter builder
				
				//host=scd_filterddval
				if("host".equals(fld1)){
					if(!"".equals(scd_filterddval)){
						q1=" a.host='"+scd_filterddval.replace("'","''")+"'";	
						q+=("".equals(q1))?"":" AND "+q1+" ";
					}
				}
				
				//tag=scd_filterddval
				if("tag".equals(fld1)){
					if(!"".equals(scd_filterddval)){
						
						val1=(rtnobj.get("scd_filterddval")==null)?"":rtnobj.get("scd_filterddval").toString();
						// Keeps schedulers that carry the tag, by membership in a subquery on
						// scheduler_tags.
						q1=" a.scheduler_id IN(SELECT scheduler_id from scheduler_tags where tag_id='"+val1.replace("'","''")+"') ";
						q+=("".equals(q1))?"":" AND "+q1+" ";
					}
				}
		}
		
		// Null when queryCheck is not "true" and no date condition was built.
		return q;
	}
	
	
	
}
