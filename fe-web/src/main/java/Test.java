/*
 * Holds three separate entry points that share no state. main3 picks the most recently modified
 * entry in a fixed directory, finds a package archive in it whose name starts with "Analysis4E",
 * and prints that archive's DESCRIPTION entry, reading it as tar.gz or zip depending on the file
 * name. main builds an alarm message with getXMLWithFile and posts it with sendXML, which prints
 * and returns the reply. main2 runs a command on another host through ssh, copies its output to
 * standard output and then waits for the process to exit.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class Test {

	public static void main3(String[] args) {
		try {
			File fileDir = new File("Z:\\Libs\\R Libs\\4ECAPPackageUNIX");
			// If the directory does not exist, listFiles returns null and the sort throws; if it
			// is empty, files[0] throws. Both cases end in the catch below, which only prints the
			// stack trace.
			File[] files = fileDir.listFiles();
			// newest first
			Arrays.sort(files,new Comparator<File>(){
				public int compare(File o1,File o2)
				{
					// Comparing o2 to o1 reverses the usual order. For times 100 and 200,
					// compare(100-file, 200-file) is positive, so the 200 file sorts first.
					return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
				}
			});
			// Day, abbreviated month name in the default locale, four-digit year and 24-hour time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			Date date = new Date();
			date.setTime(files[0].lastModified());
			System.out.println(files[0].getPath() + " modified:" + sdf.format(date));
			FilenameFilter fileNameFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.startsWith("Analysis4E")) {
			           return true;
					}
			        return false;
			    }
			};
			// files[0] must be a directory, or listFiles returns null and the length check throws
			// into the outer catch.
			File[] pFiles = files[0].listFiles(fileNameFilter); 
			if(pFiles.length > 0) {
				System.out.println("pfile:" + pFiles[0].getPath());
				FileInputStream fis = new FileInputStream(pFiles[0]);
				try {
				
				
					// Only a ".tar.gz" suffix selects the tar reader; any other name is read as a
					// zip.
					if(pFiles[0].getPath().endsWith(".tar.gz")) {
						TarArchiveInputStream zis = new TarArchiveInputStream(new GZIPInputStream(fis));
						TarArchiveEntry ze = null;
		
			            // Entries are read in order, and only an exact path match is printed, so a
			            // DESCRIPTION file in another folder is ignored.
			            while ((ze = zis.getNextTarEntry() ) != null) {
			            	if(ze.getName().equals("Analysis4E/DESCRIPTION")) {
			            		// The buffer is sized from the tar header's entry size and
			            		// narrowed to int.
			            		byte[] strUnzipped = new byte[(int)ze.getSize()];
								zis.readNBytes(strUnzipped, 0, strUnzipped.length);
								String str = new String(strUnzipped,"UTF-8");
								System.out.println("strUnzipped:" + str);
			            	}
			            }
					
			
			            zis.close();
					
					
			            fis.close();			
					}else {
						ZipInputStream zis=new ZipInputStream(fis);
						ZipEntry ze=null;
					 
			            while((ze=zis.getNextEntry())!=null) {
			                if(ze.getName().equals("Analysis4E/DESCRIPTION")) {
			                	System.out.println("description file:" + ze.getName());
			                	// a size kept in a data descriptor after the data reads as -1 here
			                	byte[] strUnzipped = zis.readAllBytes();
								String str = new String(strUnzipped,"UTF-8");
								System.out.println("strUnzipped:" + str);
			                }
			            }
		            
		            
			            fis.close();
		            
			            zis.close();
					
					}
				} finally {
					fis.close();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) {
		try {
			List<String> themes = new ArrayList<String>();
			themes.add("computing");
			String subject = "test subject 1 ";
			String body = "this is body message test...<h1>this heading</h1>"
			+ "<div style='font-size:2em;'>very very long message....</div>";
			boolean say = true;
			boolean email = true;
			boolean phone = true;
			String emailImages = null;
			String excludeAddress = null;

			String s = getXMLWithFile(themes, subject, body, say, email, phone,
					emailImages, excludeAddress);

			sendXML(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the message by concatenating raw text, so subject, theme and address values are
	 * inserted unescaped, and the caller must pass text that is already valid in XML. The body
	 * sits in CDATA, so its HTML stays text. Booleans print upper case, so true gives "TRUE".
	 * Themes ["computing"] give one <THEME>computing</THEME>, and an empty list gives none.
	 */
	private static String getXMLWithFile(List<String> themes, String subject,
			String body, boolean say, boolean email, boolean phone,
			String emailImages, String excludeAddress) {

		String alarmXML = "<IMONITOR>";
		for (String s : themes)
			alarmXML += "<THEME>" + s + "</THEME>";
		alarmXML += "<SUBJECT>" + subject + "</SUBJECT>";
		alarmXML += "<BODY><![CDATA[" + body + "]]></BODY>";
		// Alarm level, escalation ticks and escalation interval are fixed in every message.
		alarmXML += "<OVERRIDEALARMLEVEL>NULL</OVERRIDEALARMLEVEL> ";
		alarmXML += "<SAY>" + (say + "").toUpperCase() + "</SAY> ";
		alarmXML += "<EMAIL>" + (email + "").toUpperCase() + "</EMAIL>";
		alarmXML += "<PHONE>" + (phone + "").toUpperCase() + "</PHONE>";
		alarmXML += "<ESCALATETICKS>5</ESCALATETICKS>";
		alarmXML += "<ESCALATEINTERVAL>15</ESCALATEINTERVAL>";
		// Optional tags appear only when their argument is non-null.
		if (emailImages != null) {
			alarmXML += "<EMAILIMAGES>" + emailImages + "</EMAILIMAGES>";
		}
		if (excludeAddress != null) {
			alarmXML += "<EXCLUDEADDRESS>" + excludeAddress
					+ "</EXCLUDEADDRESS>";
		}
		alarmXML += "</IMONITOR>";
		return alarmXML;
	}

	private static String sendXML(String xml) throws Exception {
		try {

			// The target URL can be overridden with the imonitor_url system property.
			String url = System.getProperty("imonitor_url", "http://203.0.113.31:5001/iMonitor/Responder.aspx");

			String theString = null;
			PostMethod postMethod = new PostMethod(url);
			try {
				postMethod.setRequestEntity(new StringRequestEntity(xml, "text/xml", null));
				postMethod.setRequestHeader("Content-type", "text/xml; utf-8");

				HttpClient httpClient = new HttpClient();
				httpClient.executeMethod(postMethod);

				theString = postMethod.getResponseBodyAsString();
				System.out.print("theString:" + theString);
			} catch (IOException e) {
				throw e;
			} finally {
				// Releasing in finally returns the connection even when the request throws.
				postMethod.releaseConnection();
			}
			return theString;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	/**
	 * Runs a casperjs script on a remote host over ssh, prints its output and, once the process
	 * ends, the exit value.
	 */
	public static void main2(String[] args) {
		try {
			
			String command="/usr/bin/ssh 203.0.113.47 -x \"casperjs /mnt/public/IT/casperjs_scripts/capture_queue.js --filename=/mnt/public/IT/casperjs_scripts/files/9iyfgbvgob --group=bb_download --url=http://appserver.example:8080/bldb/scheduler.jsp\"";
			 // Each array element reaches ssh as its own argument with no local shell parsing, so
			 // the whole remote command travels as one string for the remote side to split.
			 String[] cmd = {
	                    "/usr/bin/ssh",
	                    "203.0.113.47",
	                    "-x",
	                    "casperjs /mnt/public/IT/casperjs_scripts/capture_queue.js --filename=/mnt/public/IT/casperjs_scripts/files/9iyfgbvgob --group=bb_download --url=http://appserver.example:8080/bldb/scheduler.jsp"
	                };

             Runtime rtime = null;
             Process cmdproc = null;
             BufferedReader b = null;
			try {
				rtime = Runtime.getRuntime();
				System.out.println("runtime:" + rtime);
	            cmdproc = rtime.exec(cmd);
            
	            System.out.println("process:" + cmdproc);
	            // read the output before waiting, so a full pipe cannot stall the process
	            cmdproc.getInputStream().transferTo(System.out);
	            // waitFor blocks until the process ends and returns its exit value, which is
	            // printed next.
	            int i = cmdproc.waitFor();
	            System.out.println("process waited:i:" + i);
	            
	            b = new BufferedReader(new InputStreamReader(cmdproc.getInputStream()));
	            System.out.println("b2:" + b);
			} catch (Exception e) {
			
				e.printStackTrace();
				throw e; 
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
