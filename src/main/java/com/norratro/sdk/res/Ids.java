/*
 * Gives the view ids of com.norratro.res.R the names the code uses: the web view and its loading
 * layout and progress bar, the header, footer and menu, and the movie layout's video view.
 */
package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's view ids under the names the code uses.
 */
public final class Ids {
	public static final int webView = R.id.web_view;
	public static final int loadingProgressBar = R.id.loading_progress_bar;
	public static final int webLoadingLayout = R.id.web_loading_layout;
	public static final int headerView = R.id.header_view;
	public static final int footerView = R.id.footer_view;
	public static final int menuView = R.id.menu_view;
	public static final int menuContainer = R.id.menu_container;
	public static final int movieLayout = R.id.movie_layout;
	public static final int videoView = R.id.video_view;

	private Ids() {
	}
}
