/*
 * Reports the device's push registration status to the push server. postServer POSTs the status,
 * the stored registration id when there is one, and the app id. It then buffers the response body
 * chunk by chunk, decodes it as UTF-8 JSON and returns true only when its "stat" field is "ok". A
 * missing id while registering, a non-2xx code, a read or decode error, or any exception each log
 * and return false. onStart only logs.
 */
package com.norratro;

import android.content.Context;
import android.content.Intent;

import com.norratro.c2dm.C2dmRegistration;
import com.norratro.config.ServiceManager;
import com.norratro.ticket.push.C2dmServiceBase;
import com.norratro.ticket.push.PushConfig;
import com.norratro.utils.android.GgeeLog;
import com.norratro.utils.service.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * The Class C2dmService.
 */
public final class C2dmService extends C2dmServiceBase {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norratro.ticket.push.C2dmServiceBase#onStart(android.content.Context,
	 * android.content.Intent, int)
	 */
	@Override
	public void onStart(Context context, Intent intent, int startId) {
		GgeeLog.debug("********** C2DMServiceGgee onStart");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norratro.ticket.push.C2dmServiceBase#postServer(android.content.Context, java.lang.String)
	 */
	@Override
	public boolean postServer(Context context, String status) {
		boolean result = false;
		String url = PushConfig.serverUrl;
		try {
			String registrationId = C2dmRegistration.getRegistrationId(context);
			// Status "1" needs a registration id; without one nothing is sent and false is
			// returned.
			if (status.equals("1")
					&& (registrationId == null || registrationId.length() <= 0)) {
				GgeeLog.debug("postServer error registrationId write failed");
			} else {
				GgeeLog.debug("postServer url:" + url);
				HttpConnection http = new HttpConnection(0);

				http.setTimeout(-1);
				http.setUseCache(false);
				http.setContext(context);
				http.setRequest(url, HttpConnection.METHOD_POST, 2, 0);
				http.addKey("status");
				http.addValue(status);
				// A null or empty id leaves the registrationId field out of the request.
				if (registrationId != null && registrationId.length() != 0) {
					http.addKey("registrationId");
					http.addValue(registrationId);
				}
				http.addKey("appId");
				http.addValue(ServiceManager.getInstance().getAppId());
				http.execute();

				int http_code = http.getResponseCode();
				// Integer division keeps only 2xx codes: 204/100 is 2 and passes, while 302/100 is
				// 3 and fails.
				if (http_code / 100 != 2) {
					GgeeLog.debug("responce code:" + http.getResponseCode());
				} else {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Chunks are appended until getChunkLength reports zero; the loop never
						// looks at nextChunk's return value, so only an empty chunk ends it.
						while (true) {
							if (http.getChunkLength() > 0) {
								try {
									baos.write(http.getChunk());
								} catch (IOException e) {
									// An I/O error while buffering returns false at once, skipping
									// the JSON step.
									return result;
								}
							} else {
								break;
							}
							http.nextChunk();
						}
						String response = null;
						try {
							response = new String(baos.toByteArray(), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							return result;
						}
						GgeeLog.debug("response:" + response);
						JSONObject jsonObj = new JSONObject(response);
						// getString throws when "stat" is absent, and the inner catch logs that
						// and leaves the result false.
						String stat = jsonObj.getString("stat");
						if (stat.equals("ok")) {
							result = true;
							return result;
						}
					} catch (Exception e) {
						GgeeLog.error("postServer e:" + e.toString());
					}
				}
			}

		} catch (Exception e) {
			GgeeLog.error("postServer e:" + e.toString());
		}
		return result;
	}
}
