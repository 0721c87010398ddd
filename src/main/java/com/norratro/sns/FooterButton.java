package com.norratro.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A footer or footer menu button: shows its released, pressed or highlight image and keeps the
 * page it opens. A button with an opened image (the menu button) flips between open and closed
 * on each press.
 */
public class FooterButton extends ImageView {
	String url;
	Drawable imgReleased;
	Drawable imgPressed;
	Drawable imgHighlight;
	Drawable imgOpenedPressed;
	boolean opened = false;

	public FooterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImgReleased(Drawable img) {
		imgReleased = img;
	}

	public void setImgPressed(Drawable img) {
		imgPressed = img;
	}

	public void setImgHighlight(Drawable img) {
		imgHighlight = img;
	}

	public void setImgOpenedPressed(Drawable img) {
		imgOpenedPressed = img;
	}

	public void changeImgReleased() {
		setImageDrawable(imgReleased);
	}

	public void changeImgHighlight() {
		setImageDrawable(imgHighlight);
	}

	/**
	 * @return false when the button has no pressed image
	 */
	public boolean changeImgPressed() {
		if (imgPressed == null) {
			return false;
		}
		if (imgOpenedPressed != null) {
			opened = !opened;
		}
		setImageDrawable(opened ? imgOpenedPressed : imgPressed);
		return true;
	}
}
