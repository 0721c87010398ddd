package com.norratro.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The splash over the game menu: shown for a second, then faded out; the title label gets the
 * focus once it is gone.
 */
public class GameMenuSplash extends FrameLayout implements Animation.AnimationListener {
	private TextView title;

	public GameMenuSplash(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set(final TextView title) {
		this.title = title;
	}

	public void start() {
		setVisibility(VISIBLE);
		final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(this);
		startAnimation(fadeOut);
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		setVisibility(GONE);
		title.requestFocus();
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}
}
