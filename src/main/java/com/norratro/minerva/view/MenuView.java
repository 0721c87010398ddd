/*
 * Builds the submenu bar: six buttons open pages with message 7, and the last sends message 11
 * with no URL to return to the main menu. Each URL is read from ServerUrl when the view is built.
 */
package com.norratro.minerva.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norratro.minerva.common.ServerUrl;

/**
 * サブメニューのビューです.
 */
public class MenuView extends FrameView {

	public MenuView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		addButton("Container", 7, ServerUrl.getContainerUrl());
		addButton("Bosses", 7, ServerUrl.getEncounterBossListUrl());
		addButton("Collection", 7, ServerUrl.getCollectionBoxUrl());
		addButton("Picture book", 7, ServerUrl.getPictureBookUrl());
		addButton("Records", 7, ServerUrl.getRecordUrl());
		addButton("Help", 7, ServerUrl.getHelpUrl());
		addButton("Main menu", 11, null);
	}
}
