/*
 * Store profile with service id 2, extended by AmazonStore and SamsungGameHubStore. Its main work
 * is in getTicketAddPostData, which combines a session id from the stored post data with either
 * credentials from a VIEW launch URI or the email and member code from the post data. Sign-in,
 * account and server URLs come from ServiceManager and ServerConfig, and old cookies use the old
 * market URL.
 */
package com.norratro.a.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.utils.service.PostDataParams;

public class GooglePlayStore extends BaseStore {
	@Override
	public int getServiceId() {
		return 2;
	}
	@Override
	public Intent getLaunchIntent(String appid) {
		Intent is = new Intent(Intent.ACTION_VIEW);
		is.setData(Uri.parse(ServiceManager.getInstance().getScheme() + "://launch/" + appid + "/"));
		is.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return is;
	}
	@Override
	public String getShareUrl(Context context, String id) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	@Override
	public String getTicketAddPostData(Intent intent, String postData) {
		String addPostData = "";
		PostDataParams param = new PostDataParams(postData);
		String lsik = param.getValue("lsik", param.getDefaultKey());
		if (0 < lsik.length()) {
			addPostData = "sessionId=" + lsik;
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String data = uri.getQuery();
			if (data != null) {
				// the launch URI carries id/p, the server expects email/password
				String id = uri.getQueryParameter("id");
				String p = uri.getQueryParameter("p");
				if (id != null) {
					if (0 < addPostData.length()) {
						addPostData += "&";
					}
					addPostData += "email=" + encodeParam(id);
				}
				if (p != null) {
					if (0 < addPostData.length()) {
						addPostData += "&";
					}
					addPostData += "password=" + encodeParam(p);
				}
			}
		} else {
			// Non-VIEW launches take email and member_code from the post data instead, without
			// encoding. With empty lsik, email e and member_code m, the result is
			// email=e&member_code=m.
			String email = param.getValue("email", "uowi3ujlsadf43fj");
			String member_code = param.getValue("member_code", "uowi3ujlsadf43fj");
			if (0 < email.length()) {
				if (0 < addPostData.length()) {
					addPostData += "&";
				}
				addPostData += "email=" + email;
			}
			if (0 < member_code.length()) {
				if (0 < addPostData.length()) {
					addPostData += "&";
				}
				addPostData += "member_code=" + member_code;
			}
		}
		return addPostData;
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "http://playhub.example/global/view/top/index.html";
	}

	@Override
	public String getServerAddress() {
		return ServerConfig.getInstance().getMarketUrl(2) + "app/gs/1.0.0/";
	}

	@Override
	public boolean isJacket() {
		return true;
	}

	@Override
	public boolean isPaypal() {
		return false;
	}

	@Override
	public String getMarketName() {
		return "Google Play";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket-gg";
	}

	@Override
	public String getTicketDataDirectory() {
		return "gg";
	}

	@Override
	public String getLoginUrl() {
		return ServiceManager.getInstance().getServerAddress() + "view/ticket/signIn.html";
	}

	@Override
	public String getAccountUrl() {
		return ServiceManager.getInstance().getServerAddress() + "view/ticket/accountTop.html";
	}

	@Override
	public String getC2dmSenderId() {
		return "YOUR_C2DM_SENDER_ID_GLOBAL";
	}

	@Override
	public boolean isRoTrial() {
		return true;
	}

	@Override
	public String[] getOldCookieUrls() {
		return new String[] {
				ServerConfig.getInstance().getOldMarketUrl(2) + "app/gs/1.0.0/"
		};
	}

	@Override
	public String getFindMoreGamePackage() {
		return "com.norratro.gamecenterglobal com.norratro.gamecenterglobal.GGeeGamecenter";
	}

	@Override
	public String getAddDefaultQuery() {
		return "ticket_type=am";
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is wrapped as
	 * unchecked rather than declared.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
