/*
 * Downloads the footer definition and every image it names on a background thread, keeping one
 * instance per application context. Callers register through addReadyCallback; the first
 * registration starts load. load builds all lists and drawables in locals, publishes them together
 * under the lock, then calls the waiting callbacks outside it. The synchronized getters return
 * null until a load has succeeded.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.HttpRequest;
import com.norratro.utils.android.DebugLog;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The footer's resources, loaded once per application from the jacket server's footer definition
 * (footer/footer.json): the four footer buttons, the menu button, the menu items, the backgrounds
 * and further URL patterns the footer shows on. Pages and images are named relative to the
 * definition.
 */
public class FooterResourceManager {
	/**
	 * The shared instance; from replaces it, dropping anything loaded, when asked for a different
	 * application context.
	 */
	private static FooterResourceManager instance;

	final Context context;
	private ArrayList<FooterResItem> footerItems;
	private FooterResItem menuButtonItem;
	private ArrayList<FooterMenuItem> menuItems;
	private ArrayList<String> visibleUrlPatterns;
	private Drawable footerBg;
	private Drawable menuHeader;
	private Drawable menuTitle;
	/**
	 * Set only by a successful load and never cleared.
	 */
	private boolean ready = false;
	/**
	 * True while a load thread runs; cleared on failure so the next addReadyCallback starts
	 * another load.
	 */
	private boolean loading = false;
	/**
	 * Callbacks waiting for the running load; guarded by this.
	 */
	private final ArrayList<ResourceReadyCallback> callbacks = new ArrayList<ResourceReadyCallback>();

	private FooterResourceManager(Context context) {
		this.context = context;
	}

	public static synchronized FooterResourceManager from(Context context) {
		Context app = context.getApplicationContext();
		// Compares by identity, so only the very same application context reuses the instance.
		if (instance == null || instance.context != app) {
			instance = new FooterResourceManager(app);
		}
		return instance;
	}

	/**
	 * Calls back at once when the resources are loaded, else from the loading thread once they
	 * are; the first call starts the load. After a failed load nobody is called, and the next call
	 * tries again.
	 */
	public void addReadyCallback(ResourceReadyCallback callback) {
		// Checking ready and queueing under one lock means a load finishing concurrently cannot
		// publish and miss this callback; the immediate call below runs outside the lock.
		synchronized (this) {
			if (!ready) {
				callbacks.add(callback);
				if (!loading) {
					loading = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							load();
						}
					}).start();
				}
				return;
			}
		}
		callback.onResourcesReady();
	}

	/**
	 * Any exception, from a download, the JSON or a URL, aborts the whole load and leaves the
	 * fields as they were.
	 */
	void load() {
		ArrayList<ResourceReadyCallback> waiting;
		try {
			// Relative names resolve against this URL, which drops the query: "img/a.png" becomes
			// the jacket URL's footer/img/a.png.
			URL base = new URL(UrlBuilder.getJacketViewUrl() + "footer/footer.json?app_id="
					+ ServiceManager.getInstance().getAppId());
			JSONObject json = new JSONObject(new String(read(base), "UTF-8"));
			ArrayList<FooterResItem> footer = new ArrayList<FooterResItem>();
			JSONArray array = json.getJSONArray("footer");
			for (int i = 0; i < array.length(); i++) {
				// Ids are 1-based in array order: the third entry gets id 3.
				footer.add(item(base, array.getJSONObject(i), i + 1));
			}
			ArrayList<FooterMenuItem> menu = new ArrayList<FooterMenuItem>();
			array = json.getJSONArray("menu");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				menu.add(new FooterMenuItem(url(base, o, "url"), image(base, o, "released"),
						image(base, o, "pressed")));
			}
			ArrayList<String> patterns = new ArrayList<String>();
			array = json.getJSONArray("visibleUrls");
			for (int i = 0; i < array.length(); i++) {
				patterns.add(new URL(base, array.getString(i)).toString());
			}
			// The menu button takes the id after the last footer button: with four buttons it gets
			// 5.
			FooterResItem menuButton = item(base, json.getJSONObject("menuButton"), footer.size() + 1);
			Drawable bg = image(base, json, "footerBg");
			Drawable header = image(base, json, "menuHeader");
			Drawable title = image(base, json, "menuTitle");
			synchronized (this) {
				footerItems = footer;
				menuItems = menu;
				visibleUrlPatterns = patterns;
				menuButtonItem = menuButton;
				footerBg = bg;
				menuHeader = header;
				menuTitle = title;
				ready = true;
				// Copied and cleared under the lock so the callbacks can run after it is released.
				waiting = new ArrayList<ResourceReadyCallback>(callbacks);
				callbacks.clear();
			}
		} catch (Exception e) {
			DebugLog.error("FooterResourceManager load e:" + e.toString());
			synchronized (this) {
				loading = false;
			}
			return;
		}
		// These run on the loading thread, not the caller's.
		for (ResourceReadyCallback callback : waiting) {
			callback.onResourcesReady();
		}
	}

	private FooterResItem item(URL base, JSONObject o, int id) throws Exception {
		return new FooterResItem(id, url(base, o, "url"), image(base, o, "released"),
				image(base, o, "pressed"), image(base, o, "highlight"), image(base, o, "openedPressed"));
	}

	private static String url(URL base, JSONObject o, String key) throws Exception {
		// A missing key gives null, as for the menu button's page.
		return o.has(key) ? new URL(base, o.getString(key)).toString() : null;
	}

	private Drawable image(URL base, JSONObject o, String key) throws Exception {
		// A missing image gives null without a request.
		if (!o.has(key)) {
			return null;
		}
		byte[] data = read(new URL(base, o.getString(key)));
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	private byte[] read(URL url) throws Exception {
		HttpRequest request = new HttpRequest(context, url.toString(), null, null, "GET");
		// Any non-zero result of the buffered request counts as a failure and aborts the load.
		if (request.execute("BUFFER") != 0) {
			throw new IOException(url.toString());
		}
		return request.getResponseBytes();
	}

	/**
	 * A copy in button order: SNSView sorts the list it gets.
	 */
	public synchronized ArrayList<FooterResItem> getFooterItems() {
		return new ArrayList<FooterResItem>(footerItems);
	}

	public synchronized MenuButtonImages getMenuButtonImages() {
		return menuButtonItem;
	}

	public synchronized ArrayList<FooterMenuItem> getMenuItems() {
		// Returns the stored list itself, not a copy.
		return menuItems;
	}

	public synchronized ArrayList<String> getVisibleUrlPatterns() {
		return visibleUrlPatterns;
	}

	public synchronized Drawable getFooterBgDrawable() {
		return footerBg;
	}

	public synchronized Drawable getMenuHeaderDrawable() {
		return menuHeader;
	}

	public synchronized Drawable getMenuTitleDrawable() {
		return menuTitle;
	}
}
