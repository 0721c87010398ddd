/*
 * Handles a choice from the account menu dialog. The activity's accountMenu turns the clicked
 * position into an action code. The listener then starts an asynchronous token lookup whose result
 * reaches the activity's userInfoCallback, opens one of two jacket screens through the shared
 * GgeeSession, or clears the web view cache. It reads the activity's package-visible fields
 * directly, so session, accountMenu and webView come from the activity's own setup.
 */
package com.norratro.minerva;

import android.content.DialogInterface;
import android.util.Log;

import com.norratro.GgeeSession;
import com.norratro.TokenInfo;

/**
 * @class com.norratro.minerva.AccountMenuListener.java
 * 
 * @brief マイアカウントメニューのリスナーです.
 */
class AccountMenuListener implements DialogInterface.OnClickListener {

	final MinervaActivity activity;

	AccountMenuListener(final MinervaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
	        // accountMenu maps the dialog position to an action code, so the case values are
	        // action codes and not positions in the list.
	        switch (this.activity.accountMenu.getAction(which)) {
	        case 1: // ユーザーID表示
		        // The wait dialog is created before the fetch starts because userInfoCallback
		        // dismisses progressDialog on both success and error and does not check it for
		        // null.
		        this.activity.showWaitDialog();
		        TokenInfo.fetchAsync(this.activity.session.getAccessToken(), this.activity.userInfoCallback);
	            break;
	        case 2: // デフォルトジャケット
	            GgeeSession.getInstance().openDefaultJacket();
	            break;
	        case 3: // 購入ジャケット
	            GgeeSession.getInstance().openPurchaseJacket();
	            break;
	        case 4: // WebViewのキャッシュクリア
	            if (this.activity.webView != null) {
	            	this.activity.webView.clearCache(true);
	            }
	        default:
	        }
		} catch (Exception e) {
			Log.e("Electro Log--->", "dialog interface listener error");
			// A failure after the wait dialog is shown ends as a failed user info request.
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.userInfoCallback.onError(-1);
			}
		}
	}

}
