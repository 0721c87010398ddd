package com.norratro.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.utils.android.DebugLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request. A GET sends data as its Authorization header, a POST sends it as the form
 * body. With a cookie host, the web views' cookies for that host go with the request.
 */
public class HttpRequest {
	private final String url;
	private final String data;
	private final String cookieHost;
	private final String method;
	private byte[] response;

	public HttpRequest(Context context, String url, String data, String cookieHost, String method) {
		this.url = url;
		this.data = data;
		this.cookieHost = cookieHost;
		this.method = method;
	}

	/**
	 * @param mode how the caller reads the body ("BUFFER": as bytes); the body is kept as bytes
	 *             and getResponse decodes it as UTF-8 either way
	 * @return 0 for a 2xx answer, the HTTP status for another answer, -1 when none came
	 */
	public int execute(String mode) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setRequestMethod(method);
			if (cookieHost != null) {
				String cookie = CookieManager.getInstance().getCookie(cookieHost);
				if (cookie != null) {
					http.setRequestProperty("Cookie", cookie);
				}
			}
			if ("POST".equals(method)) {
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = http.getOutputStream();
				out.write((data == null ? "" : data).getBytes("UTF-8"));
				out.close();
			} else if (data != null) {
				http.setRequestProperty("Authorization", data);
			}
			int status = http.getResponseCode();
			InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			response = body.toByteArray();
			return status / 100 == 2 ? 0 : status;
		} catch (Exception e) {
			DebugLog.warn("HttpRequest " + url + ": " + e);
			return -1;
		}
	}

	public String getResponse() {
		try {
			return response == null ? null : new String(response, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getResponseBytes() {
		return response;
	}

	/**
	 * The "access_token" of a JSON answer, or null.
	 */
	public String getOAuthToken() {
		try {
			return new JSONObject(getResponse()).getString("access_token");
		} catch (Exception e) {
			return null;
		}
	}
}
