package com.norratro.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The game menu's drawer: the framework's sliding drawer, declared in the menu layout with its
 * handle and content.
 */
public class ExtSlidingDrawer extends SlidingDrawer {

	public ExtSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
