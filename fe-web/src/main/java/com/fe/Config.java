/*
 * Loads config.properties from the classpath once, when the class is first used, and answers key
 * lookups; a missing file leaves props empty.
 */
package com.fe;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the back end, read once from config.properties on the classpath. A system property of
 * the same name takes the place of the file's value.
 */
public class Config {
	private static Logger log = Logger.getLogger(Config.class);
	private static Properties props = new Properties();

	static {
		try {
			InputStream in = Config.class.getResourceAsStream("/config.properties");
			// With no file on the classpath the load is skipped, so every lookup falls back to
			// system properties alone.
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (Exception e) {
			log.error("config.properties could not be read", e);
		}
	}

	/** The value of key, or null when it is not set. */
	public static String getString(String key) {
		if (key == null) return null;
		// The file's value is only the default for System.getProperty, so a -Dkey=value setting
		// wins whenever it is present.
		return System.getProperty(key, props.getProperty(key));
	}
}
