/*
 * Logs the user in to the platform and reports the outcome to a Handler: message 4 on success, or
 * message 6 with a dialog id on failure. Other actions go to the superclass, which sends the
 * purchase with the token kept here. The handler must be set before requestAction(100), because
 * both the login thread and the listener use it.
 */
package com.norratro.minerva.network;

import android.os.Handler;

import com.norratro.AccessTokenFetcher;
import com.norratro.GgeeException;
import com.norratro.ResultListener;
import com.norratro.TokenInfo;
import com.norratro.minerva.billing.PurchaseConnection;
import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;

/**
 * プラットフォームへのログインと購入を要求するクラスです.
 */
public class GgeeConnection extends PurchaseConnection {

	private static final String TAG = "GgeeConnection";

	/** 結果の通知先のハンドラです. */
	private Handler handler;

	/** アクセストークンです. */
	private String accessToken;

	/** ログインしたユーザーの情報です. */
	private TokenInfo session;

	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return ログインしたユーザーの情報、ログイン前はnull
	 */
	public TokenInfo getSession() {
		return this.session;
	}

	/**
	 * Replaces the superclass's null, so a purchase (action 300) carries the token the last login
	 * fetched.
	 */
	public String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * 処理を要求します.
	 * 
	 * @param action 100:ログイン、その他は購入処理
	 */
	@Override
	public void requestAction(final int action) {
		if (action != 100) {
			// Action 300 starts a purchase there; any other code does nothing.
			super.requestAction(action);
			return;
		}
		// The token requests block, so they run on their own thread. The user info request
		// answers on the thread that starts it, which must be the handler's.
		new Thread() {
			@Override
			public void run() {
				try {
					accessToken = AccessTokenFetcher.fetchAccessToken();
				} catch (GgeeException e) {
					Logger.logError(TAG, "no user id", e);
					sendError(2);
					return;
				} catch (Exception e) {
					Logger.logError(TAG, "access token error", e);
				}
				// A failure other than GgeeException leaves accessToken as it was, so this sends
				// dialog 3 only when no earlier login stored a token.
				if (accessToken == null) {
					sendError(3);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						TokenInfo.fetchAsync(accessToken, userInfoListener);
					}
				});
			}
		}.start();
	}

	/**
	 * エラーダイアログの表示を通知します.
	 * 
	 * @param id ダイアログID 2:ユーザーID 3:ログイントークン 4:通信
	 */
	private void sendError(final int id) {
		this.handler.sendMessage(this.handler.obtainMessage(6, id));
	}

	/**
	 * ユーザー情報を受け取り、ログインを完了します.
	 */
	private final ResultListener userInfoListener = new ResultListener() {
		@Override
		public void onResult(final int requestCode, final int totalResults, final TokenInfo[] result) {
			// A null answer, or a null first entry, is reported like a user info error, as dialog
			// 4.
			if (result == null || result[0] == null) {
				onError(-1);
				return;
			}
			session = result[0];
			// ServerUrl gets the token and user before message 4 is sent, so code that reacts to
			// that message sees them.
			ServerUrl.setAccessToken(accessToken);
			ServerUrl.setUserInfo(session);
			handler.sendEmptyMessage(4);
		}

		@Override
		public void onError(final int errorCode) {
			Logger.logError(TAG, "user info error:" + errorCode);
			sendError(4);
		}
	};
}
