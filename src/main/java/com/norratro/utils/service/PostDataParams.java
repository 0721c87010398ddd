package com.norratro.utils.service;

import com.norratro.utils.Base64Coder;
import com.norratro.utils.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the user data kept in a data directory's store file, each value encrypted with the 16
 * character key it was stored with.
 */
public class PostDataParams {
	protected static final String STORE_FILE = "userdata.properties";
	private static final String DEFAULT_KEY = "ggeeDefaultKey16";
	protected final File file;
	protected final Properties values = new Properties();

	public PostDataParams(String dataDirectory) {
		file = new File(dataDirectory, STORE_FILE);
		try {
			InputStream in = new FileInputStream(file);
			try {
				values.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no store yet: every value is empty
		}
	}

	public String getDefaultKey() {
		return DEFAULT_KEY;
	}

	/**
	 * @return the value, or "" when it is missing or the key does not decrypt it
	 */
	public String getValue(String name, String key) {
		String stored = values.getProperty(name);
		if (stored == null || stored.length() == 0) {
			return "";
		}
		try {
			return new String(CryptoUtil.decrypt(new Base64Coder().decode(stored), key.getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
