package com.norratro.utils.service;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.utils.android.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request whose body is read in chunks: getChunk holds getChunkLength bytes of the
 * current chunk, and nextChunk reads the next one.
 */
public class HttpConnection {
	/** setRequest method: form POST. */
	public static final int METHOD_POST = 0;
	/** setRequest method: GET. */
	public static final int METHOD_GET = 1;
	private static final int CHUNK_SIZE = 4096;

	private int timeout = -1;
	private boolean useCache = true;
	private Context context;
	private String url;
	private int method = METHOD_POST;
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();
	private int responseCode = -1;
	private InputStream in;
	private final byte[] chunk = new byte[CHUNK_SIZE];
	private int chunkLength = 0;

	public HttpConnection(int mode) {
	}

	/**
	 * @param timeout milliseconds; -1 takes ServiceSettings' timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * With a context the request sends and keeps the cookies of the web views.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setRequest(String url, int method, int scheme, int flags) {
		this.url = url;
		this.method = method;
	}

	public void addKey(String key) {
		keys.add(key);
	}

	public void addValue(String value) {
		values.add(value);
	}

	/**
	 * Sends the request and reads the first chunk of the answer. Failures leave the response code
	 * at -1 and the chunk empty.
	 */
	public void execute() {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keys.size() && i < values.size(); i++) {
				if (i > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i), "UTF-8"));
			}
			String target = url;
			if (method == METHOD_GET && form.length() > 0) {
				target += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			HttpURLConnection http = (HttpURLConnection) new URL(target).openConnection();
			int millis = timeout < 0 ? ServiceSettings.getTimeout() * 1000 : timeout;
			http.setConnectTimeout(millis);
			http.setReadTimeout(millis);
			http.setUseCaches(useCache);
			if (context != null) {
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie != null) {
					http.setRequestProperty("Cookie", cookie);
				}
			}
			if (method == METHOD_POST) {
				http.setRequestMethod("POST");
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = http.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			responseCode = http.getResponseCode();
			if (context != null) {
				for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
					if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
						for (String cookie : header.getValue()) {
							CookieManager.getInstance().setCookie(url, cookie);
						}
					}
				}
			}
			in = responseCode < 400 ? http.getInputStream() : http.getErrorStream();
			nextChunk();
		} catch (IOException e) {
			DebugLog.warn("HttpConnection " + url + ": " + e);
			responseCode = -1;
			chunkLength = 0;
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** The bytes of the chunk read last. */
	public byte[] getChunk() {
		return Arrays.copyOf(chunk, chunkLength);
	}

	public int getChunkLength() {
		return chunkLength;
	}

	/**
	 * @return 0 when a chunk was read, -1 at the end of the body or on a read error
	 */
	public int nextChunk() {
		chunkLength = 0;
		if (in == null) {
			return -1;
		}
		try {
			int n;
			while (chunkLength < CHUNK_SIZE
					&& (n = in.read(chunk, chunkLength, CHUNK_SIZE - chunkLength)) != -1) {
				chunkLength += n;
			}
		} catch (IOException e) {
			chunkLength = 0;
		}
		if (chunkLength == 0) {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
			in = null;
			return -1;
		}
		return 0;
	}
}
