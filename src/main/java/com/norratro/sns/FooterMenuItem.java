package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * One button of the footer menu: the page it opens and its images.
 */
public class FooterMenuItem {
	final String url;
	final Drawable imgReleased;
	final Drawable imgPressed;

	FooterMenuItem(String url, Drawable imgReleased, Drawable imgPressed) {
		this.url = url;
		this.imgReleased = imgReleased;
		this.imgPressed = imgPressed;
	}

	public String getUrl() {
		return url;
	}

	public Drawable getImgReleased() {
		return imgReleased;
	}

	public Drawable getImgPressed() {
		return imgPressed;
	}
}
