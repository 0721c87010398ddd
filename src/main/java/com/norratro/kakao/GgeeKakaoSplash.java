/*
 * Splash screen that plays the symbol animations, checks the app version on a background thread,
 * and then opens either a login activity or the game activity. Almost every step runs as a handler
 * message: 2 hides one symbol, 3 shows the other and queues 5, 5 marks login as ready and queues 4
 * for the spinner, 0 and 1 start login or the game, 6 fetches the local user on a thread, and 7
 * and 8 show errors. startLogin and startGame re-queue themselves every 500 ms until both
 * isLoginReady and isVersionChecked are true. onCreate picks the stored-token or no-token path,
 * and onResume queues the animation timeline once.
 */
package com.norratro.kakao;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.norratro.GgeeTrackBase;
import com.norratro.c2dm.C2dmRegistrar;
import com.norratro.GgeeSession;
import com.norratro.config.ResourceHelper;
import com.norratro.config.ServerConfig;
import com.norratro.kakao.api.KakaoLocalUserApi;
import com.norratro.kakao.api.KakaoSessionFactory;
import com.norratro.purchase.client.PurchaseCallback;
import com.norratro.purchase.client.PurchaseInitializer;
import com.norratro.utils.VersionChecker;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.EventTracker;
import com.norratro.utils.service.UserAgentProvider;
import com.kakao.api.Kakao;

import org.json.JSONObject;

public class GgeeKakaoSplash extends GgeeTrackBase {
	private Kakao kakaoSdk;
	/**
	 * Raised to 2000 in onCreate when tokens exist. Example at 1000: message 2 at 1000 ms, 3 at
	 * 1300, 5 (login ready) at 2300, 4 at 3300.
	 */
	int splashDelayMs = 1000;
	boolean isLoginReady = false;
	
	boolean isVersionChecked = false;
	boolean isVersionUpdateNeeded = false;
	/**
	 * Set in onPause; the next handler message then closes any error dialog and finishes the
	 * activity instead of running its step.
	 */
	boolean isPaused = false;
	
	private boolean hasScheduledStart = false;
	AlertDialog errorDialog = null;
	String errorCode = "";
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Checked before anything else, so messages still queued after finish() do
				// nothing.
				if (isFinishing()) {
					return;
				}
				if (isPaused) {
					Logger.debug("mIsPause finish");
					if (errorDialog != null && errorDialog.isShowing()) {
						errorDialog.dismiss();
					}

					finish();
					return;
				}
				
				// Once the version check has marked an update as needed, every later message
				// returns here, so no queued login or game step runs.
				if (isVersionUpdateNeeded) {
					Logger.debug("VersionUP dialog handle return");
					return;
				}
	
				Logger.debug("handler what:" + msg.what);
				switch (msg.what) {
				case 0:
					startLogin();
					break;
				case 1:
					startGame();
					break;
				case 2:
					hideKakaoSplash();
					break;
				case 3:
					showGgeeSplash();
					// Step 5 is queued splashDelayMs after the second symbol appears, and step 4
					// follows it by the same delay.
					handler.sendEmptyMessageDelayed(5,
							splashDelayMs);
					break;
				case 4:
					showProgress();
					break;
				case 5:
					isLoginReady = true;
					handler.sendEmptyMessageDelayed(4,
							splashDelayMs);
					break;
				case 6:
					startLocalLoginThread();
					break;
				case 7:
					// Passes 0, so handleError always takes its dialog branch on this path.
					handleError(0, (String) msg.obj);
					break;
				case 8:
					showErrorMessage((String) msg.obj);
					break;
				}
			} catch (Exception e) {
				Logger.error("handleMessage Error", e);
			}
		}
	};

	final void handleError(int what, String message) {
		// -400 goes straight to login; any other value shows an error dialog with the message and
		// a plain OK button.
		if (what == -400) {
			startLogin();
		} else {
	    	runOnUiThread(new Runnable() {
	    		public void run() { 
	    			new AlertDialog.Builder(GgeeKakaoSplash.this).setTitle(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_error"))
	    			.setMessage(message)
	    			.setPositiveButton(android.R.string.ok, null)
	    			.show();
	    		}
	    	});
		}
	}
	
	final void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
    			AlertDialog.Builder builder = new AlertDialog.Builder(GgeeKakaoSplash.this);
    			builder.setPositiveButton("Send Error Mail", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    			    	sendErrorMail();
    			    	dialog.dismiss();
    			    }
    			});
    			builder.setNegativeButton(android.R.string.ok, null);
    			builder.setCancelable(false);
    			builder.setMessage(message);
    			// Kept in a field so the pause branch of the handler can dismiss it; the dialog
    			// cannot be cancelled, so the user must tap a button.
    			errorDialog = builder.show();
            }
        });
	}
	
	/**
	 * Returns true only when this instance should run the splash. Otherwise it finishes itself,
	 * and for a browser ACTION_VIEW return with no flags it restarts the same intent in a new task
	 * brought to the front.
	 */
	private boolean shouldContinueLaunch() {
	    Logger.debug("" +  getIntent());
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            Logger.debug("intent finish");
            finish();
        } else if (!isTaskRoot() && getIntent().getFlags() == 0
                && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Logger.debug("get back from browser");
            Intent intent = getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
            startActivity(intent);
        } else {
            return true;
        }
        return false;
	}

	final synchronized void startLogin() {
	    Logger.debug("startLogin start");
		// Called directly from onCreate before login is ready, so the first call normally just
		// queues message 0 again in 500 ms.
		if (!isLoginReady || !isVersionChecked) {
			handler.sendEmptyMessageDelayed(0, 500);
			return;
		}
		
		try {
            EventTracker.track("kakao_login");

            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            String loginActivity = "";
            // Picks the first activity whose meta-data has kakao_login_activity set to true. If
            // none matches, the name stays "", startActivity throws, and the error is logged.
            for (ActivityInfo info : pkgInfo.activities) {
                if (info.metaData != null && info.metaData.getBoolean("kakao_login_activity", false)) {
                    loginActivity = info.name;
                    break;
                }
            }
            Intent i = new Intent();
            i.setComponent(new ComponentName(getPackageName(), loginActivity));
            startActivity(i);
		} catch (Exception e) {
		    Logger.error("startLogin error", e);
        }
		Logger.debug("startLogin activity");
		// Runs even when starting the login activity failed, so the splash always closes once this
		// point is reached.
		finish();
	}
	
	final synchronized void startGame() {
        Logger.debug("startGame start");
		// Also reached directly from the local-user callback, so it waits here until the splash
		// timeline and the version check are both done.
		if (!isLoginReady || !isVersionChecked) {
			handler.sendEmptyMessageDelayed(1, 500);
			return;
		}
		
		EventTracker.track("kakao_game");
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String gameCode = getGameCode();
		// The game code is used as the class name of the activity to start, inside this package.
		intent.setComponent(new ComponentName(getPackageName(), gameCode));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Logger.error("start Game error", e);
		}
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	final void startLocalLoginThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = KakaoLocalUserApi.fetchLocalUser(GgeeKakaoSplash.this);
					// An empty reply is treated as a failure and shows the local-user error
					// through message 7.
					if (result.length() == 0) {
						handler.sendMessage(handler.obtainMessage(7, getString(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_re_localUser"))));
						return;
					}
					
					JSONObject json = new JSONObject(result);
					if (json.getString("stat").equals("ok")) {
						// On "ok" the game is queued first; push registration errors are ignored
						// so they cannot block the launch.
						handler.sendEmptyMessage(1);
						try {
                            C2dmRegistrar.getInstance().getPushRegistrar().register(GgeeKakaoSplash.this, 1);
						} catch (Exception e) {
						    // ignore
                        }
					} else {
						// Kept so sendErrorMail can put it in the subject and body; message 8
						// offers to send that mail.
						errorCode = json.getString("code");
						handler.sendMessage(handler.obtainMessage(8, getString(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_register_error"))));
					}

				} catch (Exception e) {
					Logger.error("login error", e);
					handler.sendMessage(handler.obtainMessage(7, getString(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_re_localUser"))));
				}
			}
			
		}).start();
	}
	
	private void startVersionCheckThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A false result marks an update as needed, which stops the handler flow.
					if (!new VersionChecker().check(GgeeKakaoSplash.this)) {
						isVersionUpdateNeeded = true;
					}
				} catch (Exception e) {
					Logger.debug("AppVersionCheckDalvik error");
					isVersionChecked = true;
				}
				
				
				// Set on both the normal and the exception path, so a failed check never holds the
				// launch back.
				isVersionChecked = true;
				Logger.debug("Version check ok");
				
			}
			
		}).start();
	}
	
	final void requestLocalUser() {
		Logger.debug("localUser");
		KakaoSessionCallback callback = new KakaoSessionCallback(getApplicationContext()) {
		    @Override
		    public void onSuccess(ApiResponse response) {
		    	if (isFinishing()) {
		    		return;
		    	}
		    	
		        LocalUserResponse result = (LocalUserResponse) response;
		        Logger.info("login response : " + response.getBody());
		        
		        try {
		        	// Saves the login result and access token in the Kakao session before the game
		        	// starts.
		        	GgeeKakaoSession.getInstance().setKakaoLogin(result, kakaoSdk.getAccessToken(), true);
	            	kakaoSdk.refreshAccessToken();
					
		        	startGame();
		        } catch (Exception e) {
		        	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure the spinner is hidden, and both OK and cancel on the
							// dialog finish the splash.
							findViewById(ResourceHelper.getInstance().getResourceId("id", "ggeekakao_id_splash_progress")).setVisibility(View.INVISIBLE);
							new AlertDialog.Builder(GgeeKakaoSplash.this).setTitle(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_error"))
							.setMessage(ResourceHelper.getInstance().getResourceId("string",  "ggeekakao_re_localUser"))
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
								
							}).show();
						}
		        	});
		        }
		    }
		   
		    @Override
		    public void onSessionClosed(final ErrorResult errorResult) {
		    	Logger.info("Error : " + errorResult.getErrorMessage());
		    	// A closed session and a user without Kakao Talk both fall back to the local-user
		    	// fetch in message 6.
		    	handler.sendEmptyMessage(6);
		    }
		    
			@Override
			protected void onNotKakaoTalkUser() {
		    	handler.sendEmptyMessage(6);
			}
		};
	    kakaoSdk.localUser(callback);
	}
	
	final void hideKakaoSplash() {
	    Logger.debug("invisibleKakaoSplash start");
	    // Only fades the symbol; its visibility is not changed here.
	    View view = findViewById(ResourceHelper.getInstance().getResourceId("id", "ggeekakao_id_splash_layout_kakao_symbol"));
	    view.startAnimation(AnimationUtils.loadAnimation(
	            getApplicationContext(),
	            ResourceHelper.getInstance().getResourceId("anim", "ggee_fade_out")));
	}
	
	final void showGgeeSplash() {
	    Logger.debug("visibleGgeeSplash start");
	    View view = findViewById(ResourceHelper.getInstance().getResourceId("id", "ggeekakao_id_splash_layout_ggee_symbol"));
	    // Made visible before the fade-in so the animation can be seen.
	    view.setVisibility(View.VISIBLE);
	    view.startAnimation(AnimationUtils.loadAnimation(
	            getApplicationContext(),
	            ResourceHelper.getInstance().getResourceId("anim", "ggee_fade_in")));
	}
	
	final void showProgress() {
        Logger.debug("visibleProgress start");
		findViewById(ResourceHelper.getInstance().getResourceId("id", "ggeekakao_id_splash_progress")).setVisibility(View.VISIBLE);
	}
	
	final void sendErrorMail() {
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (Exception e) {
			// ignore
		}
		String body = "";
		// The body starts with three blank lines, then a marked section with the error code and
		// user agent.
		body += "\n\n\n" + getString(ResourceHelper.getInstance().getResourceId("string", "ggee_support_mail_do_not_delete_this_section"));
		body += "\n";
		body += "ErrorCode: " + errorCode + "\n";
		body += "User Agent: " + UserAgentProvider.getUserAgent() + "\n";
		
		Uri uri = Uri.parse("mailto:"+ServerConfig.getInstance().getSupportEmailAddress());
	    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		
	    String title = "";
    	GgeeSession s = GgeeSession.getInstance();
    	// Subject is platform type, app id and error code joined by dots, e.g. type 3, app 42,
    	// code E1 gives "3.42.E1".
    	title += s.getPlatformType();
    	title += "." + s.getAppId();
    	title += "." + errorCode;
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
	    intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	    	// Failure to find a mail app is ignored.
	    	startActivity(intent);
	    } catch (Exception e) {
	    	// ignore
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch is diverted, nothing else is set up and onResume's timeline still runs
		// on a finishing activity, where the handler drops it.
		if (!shouldContinueLaunch()) {
		    return;
        }

		EventTracker.track("kakao_splash");

		// Reset on every create so a reused instance starts the login and game gates closed.
		isLoginReady = false;
		isVersionChecked = false;
		isVersionUpdateNeeded = false;
		hasScheduledStart = false;

        PurchaseInitializer.initialize(getApplicationContext(), GgeeSession.getInstance().getAppId(), new PurchaseCallback() {
            @Override
            public void onResult(String status) {
            }
        });

		setContentView(ResourceHelper.getInstance().getResourceId("layout", "ggee_kakao_splash"));

		kakaoSdk = KakaoSessionFactory.getSession(getApplicationContext());
		if (kakaoSdk.hasTokens()) {
			// With stored tokens the splash is held longer while the local user is requested;
			// without tokens login starts at once and waits through the timeline.
			splashDelayMs = 2000;
			requestLocalUser();
		} else {
		    startLogin();
		}
		
		// Started last; until it sets isVersionChecked, startLogin and startGame keep re-queuing.
		startVersionCheckThread();
	}

	@Override
	public void onPause() {
	    super.onPause();
		isPaused = true;
        Logger.debug("onPause");
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		isPaused = false;
		Logger.debug("onResume");

        // Queues the timeline only on the first resume; later resumes after a pause do not queue
        // it again.
        if (!hasScheduledStart) {
			hasScheduledStart = true;
			// The second symbol's fade-in follows the first symbol's fade-out by 300 ms.
			handler.sendEmptyMessageDelayed(2, splashDelayMs);
			handler.sendEmptyMessageDelayed(3, splashDelayMs + 300);
		}
    }
}
