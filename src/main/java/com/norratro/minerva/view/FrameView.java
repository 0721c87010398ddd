/*
 * Base for the header, footer and submenu bars: each added button sends a message with its code
 * and URL to the handler. The handler is read at click time, so it can be set after the buttons
 * are built; clicks before that are dropped.
 */
package com.norratro.minerva.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * ボタンでUiHandlerにメッセージを送るフレームのビューです.
 */
abstract class FrameView extends LinearLayout {

	/** メッセージ送信先のハンドラです. */
	private Handler handler;

	FrameView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * ボタンを追加します.
	 * 
	 * @param label ボタンの文字
	 * @param what 7:ページを開く 8:サブメニューの切り替え 11:メインメニュー
	 * @param url 開くページのURL
	 */
	final void addButton(final String label, final int what, final String url) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(what, url));
				}
			}
		});
		// Weight 1 on every button makes them share the bar equally.
		addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
	}
}
