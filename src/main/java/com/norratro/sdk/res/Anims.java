/*
 * Gives the animation resource ids of com.norratro.res.R the names the code uses: show and hide
 * pairs for the menu, its container, the header and the footer, and a fade-in for the web view.
 */
package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's animations under the names the code uses.
 */
public final class Anims {
	public static final int menuShow = R.anim.menu_show;
	public static final int menuHide = R.anim.menu_hide;
	public static final int menuContainerShow = R.anim.menu_container_show;
	public static final int menuContainerHide = R.anim.menu_container_hide;
	public static final int headerShow = R.anim.header_show;
	public static final int headerHide = R.anim.header_hide;
	public static final int footerShow = R.anim.footer_show;
	public static final int footerHide = R.anim.footer_hide;
	public static final int webFadeIn = R.anim.web_fade_in;

	/**
	 * Private so the class, which only holds constants, cannot be instantiated.
	 */
	private Anims() {
	}
}
