/*
 * Builds the header bar: three buttons open pages with message 7, and Menu sends message 8 with no
 * URL to switch the submenu.
 */
package com.norratro.minerva.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norratro.minerva.common.ServerUrl;

/**
 * ヘッダーのビューです.
 */
public class HeaderView extends FrameView {

	public HeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		addButton("Quest", 7, ServerUrl.getQuestListUrl());
		addButton("Battle", 7, ServerUrl.getBattleSearchUrl());
		addButton("Gacha", 7, ServerUrl.getGachaUrl());
		addButton("Menu", 8, null);
	}
}
