/*
 * Reads the device id and subscriber id from the telephony service; a null answer or any
 * exception, such as a missing permission, becomes an empty string.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's ids, "" where the device does not give them.
 */
public final class DeviceInfo {
	private DeviceInfo() {
	}

	public static String getImei(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Takes the TelephonyManager from the caller, whereas getImei looks it up from the context.
	 */
	public static String getImsi(TelephonyManager tel) {
		try {
			String id = tel.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
