/*
 * Builds the footer bar: six buttons that each send message 7 with a page URL to the handler. Each
 * URL is read from ServerUrl once, when the view is built.
 */
package com.norratro.minerva.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norratro.minerva.common.ServerUrl;

/**
 * フッターのビューです.
 */
public class FooterView extends FrameView {

	public FooterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		addButton("Cards", 7, ServerUrl.getCardListUrl());
		addButton("Deck", 7, ServerUrl.getDeckUrl());
		addButton("Equip", 7, ServerUrl.getEquipmentUrl());
		addButton("Synthesis", 7, ServerUrl.getSynthesisListUrl());
		addButton("Friends", 7, ServerUrl.getFriendListUrl());
		addButton("Guild", 7, ServerUrl.getGuildTopUrl());
	}
}
