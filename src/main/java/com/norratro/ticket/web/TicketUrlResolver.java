package com.norratro.ticket.web;

import android.content.Context;
import android.os.Handler;

import com.norratro.config.AppConstants;
import com.norratro.config.ServiceManager;

import java.io.File;
import java.util.Arrays;

/**
 * Where the ticket's pages and data are: its data directory, and page URLs in the user's language.
 */
public final class TicketUrlResolver {
	/** The language of the pages when the assets have none in the user's. */
	private static final String DEFAULT_LOCALE = "en";

	private TicketUrlResolver() {
	}

	/** The store's ticket data directory. */
	public static String getBasePath() {
		return AppConstants.dataDirectory + ServiceManager.getInstance().getTicketDataDirectory();
	}

	/** Makes the data directory, where the page's user data and the downloads are kept. */
	public static void prepare(Context context, Handler handler) {
		new File(getBasePath(), "data").mkdirs();
	}

	/**
	 * Puts the user's language for %locale%: the language of the device when the app's assets
	 * hold pages in it (ggee/webview/&lt;language&gt;), else English.
	 */
	public static String localize(Context context, String url) {
		String locale = context.getResources().getConfiguration().locale.getLanguage();
		try {
			if (!Arrays.asList(context.getAssets().list("ggee/webview")).contains(locale)) {
				locale = DEFAULT_LOCALE;
			}
		} catch (Exception e) {
			locale = DEFAULT_LOCALE;
		}
		return url.replace("%locale%", locale);
	}
}
