package com.norratro.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.norratro.utils.android.DebugLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the app's settings from its ggee_config xml resource, whose id is the app type. The
 * settings are attributes of the resource's root element.
 */
public final class AppMetaData {
	private AppMetaData() {
	}

	public static String getAppId(Context context, int appType) {
		return get(context, appType, "appId");
	}

	public static String getMode(Context context, int appType) {
		return get(context, appType, "mode");
	}

	public static String getAppKey(Context context, int appType) {
		return get(context, appType, "appKey");
	}

	public static String getClientId(Context context, int appType) {
		return get(context, appType, "clientId");
	}

	public static String getClientSecret(Context context, int appType) {
		return get(context, appType, "clientSecret");
	}

	/**
	 * Returns null when the resource or the attribute is missing.
	 */
	private static String get(Context context, int appType, String name) {
		try {
			XmlResourceParser parser = context.getResources().getXml(appType);
			try {
				while (parser.next() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						return parser.getAttributeValue(null, name);
					}
				}
			} finally {
				parser.close();
			}
		} catch (Exception e) {
			DebugLog.warn("AppMetaData " + name + ": " + e);
		}
		return null;
	}
}
