/*
 * Runs the Test class's main entry points end to end and checks what they print to standard
 * output. alarmComesBackAsSent starts IMonitorServer on a free port and points the imonitor_url
 * property at it. The main3 tests build Analysis4E package archives under a fixed folder, use
 * folder modification times to decide which archive is newest, and always delete the folder
 * afterwards.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;

import com.fe.stubs.IMonitorServer;
import com.sun.net.httpserver.HttpServer;

/** Test.main posts to the iMonitor stand-in; Test.main3 reads the newest package archive. */
public class AlarmAndPackageReaderTest {

	/**
	 * Swaps System.out for a buffer with autoflush, so every line is captured, and restores the
	 * old stream in finally even when the job throws.
	 */
	static String out(Runnable job) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@org.junit.Test
	public void alarmComesBackAsSent() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		HttpServer server = IMonitorServer.start(0);
		try {
			// The property must be set before main runs, because the URL is read from it.
			System.setProperty("imonitor_url", "http://localhost:" + server.getAddress().getPort() + "/iMonitor/Responder.aspx");
			String s = out(() -> Test.main(new String[0]));
			// The checks match the exact line layout, including the space before a newline in the
			// subject line.
			assertTrue(s, s.contains("THEME: computing\nSUBJECT: test subject 1 \nBODY: this is body"));
			assertTrue(s, s.contains("SAY: TRUE\nEMAIL: TRUE\nPHONE: TRUE"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Writes one DESCRIPTION entry into a zip or gzip tar chosen by file name, then sets the
	 * folder's time, not the file's, and returns the folder.
	 */
	static File archive(File dir, String name, String version, long time) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		byte[] d = ("Package: Analysis4E\nVersion: " + version + "\n").getBytes(StandardCharsets.UTF_8);
		try (ArchiveOutputStream a = name.endsWith(".zip") ? new ZipArchiveOutputStream(f)
				: new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(f)))) {
			if (a instanceof ZipArchiveOutputStream)
				a.putArchiveEntry(new ZipArchiveEntry("Analysis4E/DESCRIPTION"));
			else {
				TarArchiveEntry e = new TarArchiveEntry("Analysis4E/DESCRIPTION");
				// A tar entry's size must be declared before its data is written, or the stream
				// rejects the bytes.
				e.setSize(d.length);
				a.putArchiveEntry(e);
			}
			a.write(d);
			a.closeArchiveEntry();
		}
		dir.setLastModified(time);
		return dir;
	}

	@org.junit.Test
	public void main3PrintsTheNewestArchivesDescription() throws Exception {
		File pkg = new File("Z:\\Libs\\R Libs\\4ECAPPackageUNIX");
		try {
			// The first folder is older than the second, so version 1.1 is read; moving the first
			// folder's time to 1200000000000 makes version 1.0 the newest.
			File tgzFolder = archive(new File(pkg, "a"), "Analysis4E_1.0.tar.gz", "1.0", 1000000000000L);
			archive(new File(pkg, "b"), "Analysis4E_1.1.zip", "1.1", 1100000000000L);
			String s = out(() -> Test.main3(new String[0]));
			assertTrue(s, s.contains("strUnzipped:Package: Analysis4E\nVersion: 1.1\n"));
			tgzFolder.setLastModified(1200000000000L);
			s = out(() -> Test.main3(new String[0]));
			assertTrue(s, s.contains("strUnzipped:Package: Analysis4E\nVersion: 1.0\n"));
		} finally {
			// deleteDirectory removes the whole tree, including both subfolders.
			FileUtils.deleteDirectory(pkg);
		}
	}

	@org.junit.Test
	public void main3ReadsAZipWhoseSizesFollowTheData() throws Exception {
		File pkg = new File("Z:\\Libs\\R Libs\\4ECAPPackageUNIX");
		try {
			// ZipOutputStream puts a deflated entry's sizes in a descriptor after its data
			File dir = new File(pkg, "a");
			dir.mkdirs();
			try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "Analysis4E_1.2.zip")))) {
				// Closing the stream finishes the open entry and writes its trailing descriptor.
				z.putNextEntry(new ZipEntry("Analysis4E/DESCRIPTION"));
				z.write("Package: Analysis4E\nVersion: 1.2\n".getBytes(StandardCharsets.UTF_8));
			}
			String s = out(() -> Test.main3(new String[0]));
			assertTrue(s, s.contains("strUnzipped:Package: Analysis4E\nVersion: 1.2\n"));
		} finally {
			FileUtils.deleteDirectory(pkg);
		}
	}
}
