package com.norratro.sns;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the open menu drawer from reaching the web view beneath it.
 */
class MenuTouchListener implements View.OnTouchListener {
	private final SnsGameMenu menu;

	MenuTouchListener(final SnsGameMenu menu) {
		this.menu = menu;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		return menu.drawerOpen;
	}
}
