package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * One footer button: its 1-based id (button01..), page and images. The menu button has no page
 * and an image for being pressed while the menu is open.
 */
public class FooterResItem extends FooterMenuItem implements MenuButtonImages {
	final int id;
	final Drawable imgHighlight;
	final Drawable imgOpenedPressed;

	FooterResItem(int id, String url, Drawable imgReleased, Drawable imgPressed,
			Drawable imgHighlight, Drawable imgOpenedPressed) {
		super(url, imgReleased, imgPressed);
		this.id = id;
		this.imgHighlight = imgHighlight;
		this.imgOpenedPressed = imgOpenedPressed;
	}

	public int getId() {
		return id;
	}

	public Drawable getImgHighlight() {
		return imgHighlight;
	}

	public Drawable getImgOpenedPressed() {
		return imgOpenedPressed;
	}
}
