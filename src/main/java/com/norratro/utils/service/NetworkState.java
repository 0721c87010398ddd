package com.norratro.utils.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public final class NetworkState {
	private NetworkState() {
	}

	/**
	 * @return true when the active network is connected
	 */
	public static boolean isConnected(final ConnectivityManager cm) {
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
