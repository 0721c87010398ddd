/*
 * Shows the account menu's rows, read from a string array resource, as a list dialog, and turns a
 * chosen row into its action number.
 */
package com.norratro.minerva.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.res.R;

/**
 * マイアカウントメニューです.
 */
public class AccountMenu {

	/** 行ごとのアクションです. 1:ユーザーID 2:デフォルトジャケット 3:購入ジャケット 4:キャッシュクリア */
	private static final int[] ACTIONS = { 1, 2, 3, 4 };

	/** 行の文字です. */
	private final String[] items;

	public AccountMenu(final Context context) {
		this.items = context.getResources().getStringArray(R.array.account_menu);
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
		// Rows map by index, so row 2 gives 3. which must be 0 to 3, so the resource must have at
		// most four rows.
		return ACTIONS[which];
	}
}
