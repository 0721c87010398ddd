/*
 * Receives the result of the token lookup started from the account menu. On success it stores the
 * first TokenInfo on the activity, closes the wait dialog and shows the token as the user ID. On
 * error it closes the dialog and shows an error text in the same alert. Both paths use the
 * progressDialog created by showWaitDialog.
 */
package com.norratro.minerva;

import com.norratro.ResultListener;
import com.norratro.TokenInfo;

/**
 * セッションのユーザー情報を取得するコールバック.
 */
class UserInfoCallback implements ResultListener {

	final MinervaActivity activity;

	UserInfoCallback(final MinervaActivity activity) {
		this.activity = activity;
	}

    /**
     * ユーザートークンを保持して、ユーザーIDを表示します.
     * @param requestCode リクエストコード
     * @param totalResults 結果の件数
     * @param userInfo ユーザーセッション情報
     */
	@Override
	public void onResult(final int requestCode, final int totalResults, final TokenInfo[] userInfo) {
		// Only the first element is used, and an empty array throws here.
		this.activity.sessionInfo = userInfo[0];
		String user = this.activity.sessionInfo.getToken();
		this.activity.progressDialog.dismiss();
        this.activity.showUserId(user);
	}

    /**
     * 待機ダイアログを閉じて、エラーを表示します.
     * @param errorCode エラーコード
     */
	@Override
	public void onError(final int errorCode) {
		// errorCode is not shown to the user; every failure shows the same text.
		this.activity.progressDialog.dismiss();
        this.activity.showUserId("error occurred");
	}
}
