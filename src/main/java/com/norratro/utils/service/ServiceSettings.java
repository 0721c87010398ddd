package com.norratro.utils.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by the SDK's requests: the timeout in seconds and the base parameters.
 */
public final class ServiceSettings {
	private static Context context;
	private static int timeout = 300;
	private static final List<String> parameters = new ArrayList<String>();

	private ServiceSettings() {
	}

	public static void init(Context context, int timeout) {
		ServiceSettings.context = context.getApplicationContext();
		ServiceSettings.timeout = timeout;
	}

	/**
	 * Adds one "name=value" parameter; one with a name already added replaces it.
	 */
	public static synchronized void addParameter(String parameter) {
		String name = parameter.split("=", 2)[0] + "=";
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i).startsWith(name)) {
				parameters.set(i, parameter);
				return;
			}
		}
		parameters.add(parameter);
	}

	/**
	 * The base parameters joined with "&".
	 */
	public static synchronized String getParameters() {
		return String.join("&", parameters);
	}

	public static int getTimeout() {
		return timeout;
	}

	public static Context getContext() {
		return context;
	}
}
