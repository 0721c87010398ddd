package com.norratro.utils.service;

import com.norratro.ticket.web.TicketUrlResolver;
import com.norratro.utils.Base64Coder;
import com.norratro.utils.CryptoUtil;
import com.norratro.utils.android.DebugLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the user data of the ticket's data directory, the store that PostDataParams reads.
 */
public class DataAccessor extends PostDataParams {
	/** @param path a directory in the ticket's data directory, "/" for that directory itself */
	public DataAccessor(String path) {
		super(TicketUrlResolver.getBasePath() + "/data" + path);
	}

	/** Stores value encrypted with the 16 character key. */
	public void put(String name, String value, String key) {
		try {
			values.setProperty(name, new Base64Coder().encode(CryptoUtil.encrypt(value.getBytes("UTF-8"), key.getBytes("UTF-8"))));
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				values.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			DebugLog.warn("put " + name + ": " + e);
		}
	}
}
