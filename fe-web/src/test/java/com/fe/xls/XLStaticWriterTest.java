/*
 * Checks XLStaticWriter.downloadTemplate with a request whose templatekey names a file. A .xls in
 * the configured template folder must come back byte for byte, while a key stepping out with "../"
 * or naming no file must give an empty body.
 */
package com.fe.xls;

import static org.junit.Assert.*;

import com.fe.Config;
import com.fe.test.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class XLStaticWriterTest {

	/**
	 * The response proxy answers only getOutputStream, which collects the written bytes in memory;
	 * every other method returns null.
	 */
	private byte[] download(String key) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { bos.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getOutputStream") ? out : null);
		XLStaticWriter.downloadTemplate(TestSupport.request(Collections.singletonMap("templatekey", key)), response);
		return bos.toByteArray();
	}

	@Test
	public void templateComesBackButNotFromOutsideItsFolder() throws Exception {
		File folder = new File(Config.getString("xls_template_format_folder"));
		folder.mkdirs();
		String key = "tpl" + System.nanoTime();
		// A same-named file one level up makes "../key" point at a real file, so an empty answer
		// proves the key was refused rather than missing.
		File inside = new File(folder, key + ".xls"), outside = new File(folder.getParentFile(), key + ".xls");
		byte[] data = { 1, 2, 3 };
		Files.write(inside.toPath(), data);
		Files.write(outside.toPath(), data);
		try {
			assertArrayEquals(data, download(key));
			assertEquals(0, download("../" + key).length);
			// The key plus "x" names no file at all.
			assertEquals(0, download(key + "x").length);
		} finally {
			// Both files are deleted even when an assertion fails.
			inside.delete();
			outside.delete();
		}
	}
}
