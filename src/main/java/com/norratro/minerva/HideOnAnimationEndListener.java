package com.norratro.minerva;

import android.view.View;
import android.view.animation.Animation;

/**
 * 非表示アニメーションの終了時にビューを非表示にするリスナーです.
 */
class HideOnAnimationEndListener implements Animation.AnimationListener {

	/** 非表示にするビューです. */
	private View view;

	void setView(final View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// The show rules read the visibility, so the view must leave VISIBLE here.
		this.view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}
}
