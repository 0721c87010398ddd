/*
 * Shows the main menu as a list dialog from a string array resource, and maps the chosen row to
 * its action.
 */
package com.norratro.minerva.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.res.R;

/**
 * メインメニューです.
 */
public class MainMenu {

	/** 行ごとのアクションです. 1:マイアカウント 3:再読み込み 4:BGM設定 2:アプリ終了 */
	private static final int[] ACTIONS = { 1, 3, 4, 2 };

	/** 行の文字です. */
	private final String[] items;

	public MainMenu(final Context context) {
		this.items = context.getResources().getStringArray(R.array.main_menu);
	}

	/**
	 * メニューを表示します.
	 */
	public void show(final Context context, final DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setItems(this.items, listener).show();
	}

	/**
	 * @param which 選ばれた行
	 * @return アクション
	 */
	public int getAction(final int which) {
		// Row order is not action order: row 1 gives 3 (reload) and row 3 gives 2 (exit).
		return ACTIONS[which];
	}
}
