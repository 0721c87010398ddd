/*
 * Hosts the game: a web view under an animated header, footer and side menu, an overlay video
 * player fed by a play queue, and background sound. onCreate runs initialize, which loads settings
 * and server URLs, starts a version check, opens the session, enables cookies, builds views and
 * animations, and queues the opening movie. UiHandler and MovieHandler receive messages from the
 * views, video view and connection and call back into the package-visible fields and methods here,
 * so these fields are state shared with the listener and handler classes. Lifecycle callbacks are
 * forwarded to the web view, sound manager and PromotionManager.
 */
package com.norratro.minerva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GgeeSession;
import com.norratro.ResultListener;
import com.norratro.TokenInfo;
import com.norratro.sdk.res.Anims;
import com.norratro.sdk.res.Ids;
import com.norratro.sdk.res.Layouts;
import com.norratro.sdk.res.Strings;
import com.norratro.sdk.res.Styles;
import com.norratro.minerva.network.GgeeConnection;
import com.norratro.minerva.network.VersionCheckTask;
import com.norratro.minerva.promotion.PromotionManager;
import com.norratro.minerva.common.GameSettings;
import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;
import com.norratro.minerva.media.MinervaVideoView;
import com.norratro.minerva.media.SoundManager;
import com.norratro.minerva.media.VideoData;
import com.norratro.minerva.view.AccountMenu;
import com.norratro.minerva.view.FooterView;
import com.norratro.minerva.view.HeaderView;
import com.norratro.minerva.view.MainMenu;
import com.norratro.minerva.view.MenuView;
import com.norratro.minerva.web.MinervaWebView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * ミネルヴァのActivityクラスです.
 */
public class MinervaActivity extends Activity {

	//ログ出力用のタグ
	private static final String TAG = "MinervaActivity";

	/**
	 * 動画再生キューです.
	 */
	Queue<VideoData> movieQueue;
	/**
	 * 動画を中央表示するレイアウトパラメータです
	 */
    RelativeLayout.LayoutParams movieCenterParams;
	/**
	 * 動画を画面全体に引き延ばして表示するレイアウトパラメータです.
	 */
    RelativeLayout.LayoutParams movieFillParams;
	/**
	 * アクティビティです.
	 */
	Activity hostActivity;
	/**
	 * ログインダイアログのインスタンスです.
	 */
	Dialog loadingDialog;
	/**
	 * 待機用プログレスダイアログです.
	 */
	ProgressDialog progressDialog;
	/**
	 * ビュー遷移用インテントです.
	 */
	Intent errorIntent;
	/**
	 * ユーザーセッション情報です.
	 */
	TokenInfo sessionInfo;
	/**
	 * ライフサイクルヘルパーです.
	 */
	private PromotionManager lifecycleHelper;
	/**
	 * ゲーム内音声などを制御するクラスです.
	 */
	SoundManager playbackManager;
	/**
	 * 動画再生ビューです.
	 */
	MinervaVideoView videoView;
	/**
	 * 動画再生用のレイアウトです.
	 */
	RelativeLayout movieLayout;
	/**
	 * メインウェブビューです.
	 */
	MinervaWebView webView;
	/**
	 * セッションクラスのインスタンスです.
	 */
	GgeeConnection session;
    /**
     * メインメニューです.
     */
	MainMenu mainMenu;
    /**
     * マイアカウントメニューです.
     */
	AccountMenu accountMenu;
    /**
     * ヘッダーフレームの表示状態を保持します.
     */
	private boolean frameShown = true;
	/**
	 * サブメニューの出現状態を保持します.
	 */
	private boolean menuShown = false;


	/**
	 * ヘッダービューです.
	 */
	private HeaderView headerView;
	/**
	 * フッタービューです.
	 */
	private FooterView footerView;
	/**
	 * メニュービューです.
	 */
	MenuView menuView;
	/**
	 * メニュービューの背景レイアウトです.
	 */
	private LinearLayout menuContainer;
	/**
	 * ヘッダー表示アニメーションです.
	 */
	private Animation headerShowAnim;
	/**
	 * ヘッダー非表示アニメーションです.
	 */
	private Animation headerHideAnim;
	/**
	 * フッター表示アニメーションです.
	 */
	private Animation footerShowAnim;
	/**
	 * フッター非表示アニメーションです.
	 */
	private Animation footerHideAnim;
	/**
	 * メニュービュー表示アニメーションです.
	 */
	private Animation menuShowAnim;
	/**
	 * メニュービュー非表示アニメーションです.
	 */
	private Animation menuHideAnim;
	/**
	 * メニューの背景用レイアウトの表示アニメーションです.
	 */
	private Animation menuContainerShowAnim;
	/**
	 * メニューの背景用レイアウトの非表示アニメーションです.
	 */
	private Animation menuContainerHideAnim;

	/** Webを表示時のアニメーションです. */
	Animation webFadeIn;

	/**
	 * trueの間はフレームとメニューを表示しないようにするフラグです.
	 */
	boolean frameMenuHidden = false;
	
    /**
     * 動画再生処理ハンドラーです.
     */
	private final Handler movieHandler = new MovieHandler(this);

    /**
     * UI系処理ハンドラーです.
     */
	private final Handler uiHandler = new UiHandler(this);

    /**
     * マイアカウントメニューのリスナーです.
     */
    DialogInterface.OnClickListener accountClickListener = new AccountMenuListener(this);

	/**
	 * セッションのユーザー情報を受け取ります.
	 */
	final ResultListener userInfoCallback = new UserInfoCallback(this);

    /**
     * ユーザーIDを表示します.
     * 
     * @param user ユーザーID
     */
	void showUserId(String user) {
        // Builds a cancelable alert with a single OK button. Its null listener only closes the
        // alert. UserInfoCallback calls this with either the token or an error text.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setMessage("User ID : " + user);
        alert.setPositiveButton("OK", null);
        alert.show();
	}

    /**
     * ヘッダーとフッターの表示と非表示を制御します.
     * 
     * @param visible 表示非表示
     */
	void setFrameMenuVisibility(final boolean visible) {
		// Shows or hides header and footer together and keeps frameShown in step with them. Hiding
		// also closes the side menu, while showing leaves the side menu as it is.
		Logger.logDebugWithTag(TAG, "setFrameMenuVisibility:" + visible
				+ ", isFrameShown:" + this.frameShown);
		
		//チュートリアル終了処理を行っていないなら、フレームを表示しない
		if (GameSettings.isTutorialFinished() == false) {
			Logger.logDebugWithTag(TAG, " +++++ is User not end Tutorial");
			return;
		}

		// While the video view is visible, neither showing nor hiding runs, so a playing movie
		// always keeps the frame down.
		if ((this.headerView != null) && (this.footerView != null)) {
			if (this.videoView.getVisibility() == View.VISIBLE) {
				Logger.logDebugWithTag(TAG, " +++++ is Movie playing ");
				return;
			}
            //表示させたいときは現在表示状態でない&&Visibilityを参照している。Animationさせている途中に再生ボタンタッチ等でアニメーションさせないようにするため
			if ((visible == true) && (this.frameShown == false) && (headerView.getVisibility() != View.VISIBLE) && (this.frameMenuHidden == false)) {
				// Showing also needs frameMenuHidden to be false, which UiHandler message 5
				// controls. The views are made visible before their show animations start.
				headerView.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);

				headerView.startAnimation(this.headerShowAnim);
				footerView.startAnimation(this.footerShowAnim);

				this.frameShown = true;
			}
			else if ((visible == false) && (this.frameShown == true) && (headerView.getVisibility() == View.VISIBLE)) {

				// Hiding does not change visibility here. It only starts the hide animations,
				// which carry the listeners attached in initAnimations.
				headerView.startAnimation(this.headerHideAnim);
				footerView.startAnimation(this.footerHideAnim);

				this.frameShown = false;
				// visible is false on this path, so the side menu is closed along with the frame.
				setSubmenuVisibility(visible);
			}
		}
		else {
			Logger.logError(TAG, " +++++ Frame View null");
		}
	}

    /**
     * サブメニューの表示と非表示を制御します.
     * 
     * @param visible 表示非表示
     */
	void setSubmenuVisibility(final boolean visible) {
		Logger.logDebugWithTag(TAG, "setSubmenuVisibility:" + visible
				+ ", isMenuShown:" + menuShown);

		// menuView is assigned in initViews, so a call made before that is logged and dropped.
		if (this.menuView == null) {
			Logger.logError(TAG, " +++++ Menu View null");
			return;
		}

		//表示させたいときは現在表示状態でない&&Visibilityを参照している。Animationさせている途中に再生ボタンタッチ等でアニメーションさせないようにするため
		if ((visible == true) && (this.menuShown == false)
				&& (this.menuView.getVisibility() != View.VISIBLE)) {
			// The menu and its background container are shown and animated as a pair.
			// menuContainer is set in initViews together with menuView.
			this.menuView.setVisibility(View.VISIBLE);
			this.menuView.startAnimation(this.menuShowAnim);

			this.menuContainer.setVisibility(View.VISIBLE);
			this.menuContainer.startAnimation(this.menuContainerShowAnim);

			this.menuShown = true;
		}
		else if ((visible == false) && (this.menuShown == true)
				&& (this.menuView.getVisibility() == View.VISIBLE)) {
			// As with the frame, hiding only starts the animations and leaves visibility to their
			// listeners.
			this.menuView.startAnimation(this.menuHideAnim);

			this.menuContainer.startAnimation(this.menuContainerHideAnim);

			this.menuShown = false;
		}
	}

    /**
     * 待機用ダイアログ表示します.
     */
	final void showWaitDialog() {
		// Each call replaces the field with a new ProgressDialog. The dialog cannot be cancelled
		// by the user, so it stays up until UserInfoCallback dismisses it.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("wait...");
		this.progressDialog.setCancelable(false);
        this.progressDialog.show();
	}

    /**
     * アプリを初期化します.
     */
	protected void initialize() {
		Logger.logDebugWithTag(TAG, "init()");
		Logger.logDebugWithTag(TAG, "Android Version:" + Build.VERSION.SDK_INT);
		//ハードウェアアクセラレーションを有効にする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//ハードウェアアクセラレーションを有効にする
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

        getApplicationContext().getResources();
        // Settings are loaded before anything reads GameSettings, such as the tutorial check in
        // setFrameMenuVisibility and the BGM toggle.
        GameSettings.load(this);

        // ServerUrl is set up before anything below asks it for URLs. The version check reports
        // back through uiHandler.
        ServerUrl.init(this);
		new VersionCheckTask(this, this.uiHandler).execute();
		
		// Order matters here. initSession must come before initViews, which reads session to
		// decide on the loading dialog and hands it to the web view. initViews sets the content
		// view that initMovie's findViewById calls need.
		initSession();
		initCookies();
		initViews();
		initMovie();
		
		//ライフサイクルでのイベントを拾うヘルパークラス
		this.lifecycleHelper = new PromotionManager(this);
		this.lifecycleHelper.onCreate();
	}

	/**
	 * ダイアログを表示します.
	 * 
	 * @param id ダイアログID
	 */
	public void dialogShow(final int id) {
		// Ids are the codes carried by UiHandler message 6. Id 1 opens the touch-to-login timeout
		// dialog, ids 2 to 4 share showErrorDialog, and any other id is only logged.
		Logger.logDebugWithTag(TAG, "dialogShow( " + id + " )");
		switch (id) {
		case 1: // タイムアウト
			this.showTimeoutDialog();
			break;

		case 2: // ユーザーID取得エラー
		case 3: // ログイントークン取得エラー
		case 4: // 通信エラー
			this.showErrorDialog(id);
			break;
		default:
			Logger.logWarning(TAG, "Unknown dialog id:" + id);
			break;
		}
	}

	/**
	 * セッションを開始します.
	 */
	protected void initSession() {
		// Registers this activity with the GgeeSession singleton. It then creates the connection
		// and sets uiHandler before requesting action 100, so replies to that request have a
		// handler to reach.
		GgeeSession.getInstance().setActivity(this);
        this.session = new GgeeConnection();
        this.session.setHandler(uiHandler);
        this.session.requestAction(100);
	}

    /**
     * 通信エラーが発生時に表示するダイアログを表示します.
     * 
     * @param id ダイアログ識別ID
     */
	public void showErrorDialog(final int id) {
		// Each id picks a message and a button label. Only id 3 also prepares an intent for the
		// market URL. errorIntent is cleared first so an intent from an earlier dialog is never
		// reused.
		Logger.logDebugWithTag(TAG, "showErrorDialog( " + id + " )");
		String msg = null;
		String button = null;
		this.errorIntent = null;

		switch (id) {
		case 2: // ユーザーID取得エラー
			msg = this.getString(Strings.userIdErrorMessage);
			button = this.getString(Strings.userIdErrorButton);
			break;

		case 3: // ログイントークン取得エラー
			msg = this.getString(Strings.loginTokenErrorMessage);
			button = this.getString(Strings.loginTokenErrorButton);
            this.errorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrl.getMarketUrl()));
			break;

		case 4: // 通信エラー
			msg = this.getString(Strings.networkErrorMessage);
			button = this.getString(Strings.networkErrorButton);
			break;

		default:
			Logger.logWarning(TAG, "Unknown dialog id:" + id);
			return;
		}
		// The dialog is not cancelable, so its button is the only way out. The button starts
		// errorIntent when it is set and then always finishes the activity. For example, id 4
		// shows the network error text and closes the app without starting anything.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setMessage(msg);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				if (MinervaActivity.this.errorIntent != null) {
					startActivity(MinervaActivity.this.errorIntent);
				}
				MinervaActivity.this.finish();
			}
		});
		alert.show();
	}
	
    /**
     * Webビュー用のクッキーを初期化します.
     */
	protected void initCookies() {
		// Creates the CookieSyncManager instance, then turns on cookie acceptance for the web
		// view.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
	}

    /**
     * アプリの画面を構成するビューを初期化します.
     */
	protected void initViews() {
		// Each child view gets uiHandler, so its events come back to the activity as messages.
		this.setContentView(Layouts.main);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		{
			// The loading dialog is always built but shown only when the connection has no session
			// yet. UiHandler message 4 dismisses it.
			this.loadingDialog = new Dialog(this, Styles.loadingDialog);
			this.loadingDialog.setContentView(Layouts.loadingDialog);
			
			this.loadingDialog.setCancelable(false);
			if (this.session.getSession() == null) {
				this.loadingDialog.show();
			}
		}
        {
        	// The web view gets the page progress bar, the loading layout and the connection,
        	// which it uses as its purchase manager.
        	this.webView = (MinervaWebView) findViewById(Ids.webView);
        	this.webView.setHandler(this.uiHandler);
            ProgressBar loadingPb = (ProgressBar) findViewById(Ids.loadingProgressBar);
        	this.webView.setProgressBar(loadingPb);
            LinearLayout llWebAtLoading = (LinearLayout) findViewById(Ids.webLoadingLayout);
        	this.webView.setLoadingLayout(llWebAtLoading);
        	this.webView.setPurchaseManager(this.session);
        }
        {
        	this.headerView = (HeaderView) findViewById(Ids.headerView);
        	this.headerView.setHandler(this.uiHandler);
        	// Bar heights scale with screen width against a 960-pixel reference. On a
        	// 1920-pixel-wide display the header is 265 × 2 = 530 px, and the footer below, using
        	// 188, is 376 px.
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (265.0f * (display.getWidth() / 960.0f)));
        	params.gravity = Gravity.TOP;
        	this.headerView.setLayoutParams(params);

        	this.footerView = (FooterView) findViewById(Ids.footerView);
        	this.footerView.setHandler(this.uiHandler);

        	params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (188.0f * (display.getWidth() / 960.0f)));
        	params.gravity = Gravity.BOTTOM;
        	this.footerView.setLayoutParams(params);

        	// Both bars start hidden with frameShown false, so the first
        	// setFrameMenuVisibility(true), such as the one after the last movie ends, animates
        	// them in.
        	this.frameShown = false;
        	this.headerView.setVisibility(View.INVISIBLE);
        	this.footerView.setVisibility(View.INVISIBLE);
        }
        {
        	this.menuView = (MenuView) findViewById(Ids.menuView);
        	this.menuView.setHandler(this.uiHandler);
        	// The menu starts invisible, which matches the initial menuShown value of false.
        	this.menuView.setVisibility(View.INVISIBLE);

        	this.menuContainer = (LinearLayout) findViewById(Ids.menuContainer);
        }
		this.initAnimations();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// The menu key is consumed on both down and up, but the main menu opens only on up, so one
		// press opens it once. Other keys go through normal dispatch.
		int keyCode = event.getKeyCode();
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_UP) {
                this.showMainMenu();
            }
			break;
		default:
			consumed = super.dispatchKeyEvent(event);
			break;
		}
		return consumed;
	}

    /**
     * アニメーションを初期化します.
     */
	protected void initAnimations() {
        // Only the four hide animations get a listener, one per view, tying each animation to the
        // view it hides. Show animations need none because visibility is set before they start.
        this.menuShowAnim = AnimationUtils.loadAnimation(this, Anims.menuShow);
        this.menuHideAnim = AnimationUtils.loadAnimation(this, Anims.menuHide);
        this.menuContainerShowAnim = AnimationUtils.loadAnimation(this, Anims.menuContainerShow);
        this.menuContainerHideAnim = AnimationUtils.loadAnimation(this, Anims.menuContainerHide);
        this.headerShowAnim = AnimationUtils.loadAnimation(this, Anims.headerShow);
        this.headerHideAnim = AnimationUtils.loadAnimation(this, Anims.headerHide);
        this.footerShowAnim = AnimationUtils.loadAnimation(this, Anims.footerShow);
        this.footerHideAnim = AnimationUtils.loadAnimation(this, Anims.footerHide);

        HideOnAnimationEndListener menuHideOnAnimationEndListener = new HideOnAnimationEndListener();
        HideOnAnimationEndListener menuContainerHideOnAnimationEndListener = new HideOnAnimationEndListener();
        HideOnAnimationEndListener headerHideOnAnimationEndListener = new HideOnAnimationEndListener();
        HideOnAnimationEndListener footerHideOnAnimationEndListener = new HideOnAnimationEndListener();

        menuHideOnAnimationEndListener.setView(this.menuView);
        menuContainerHideOnAnimationEndListener.setView(this.menuContainer);
        headerHideOnAnimationEndListener.setView(this.headerView);
        footerHideOnAnimationEndListener.setView(this.footerView);

        this.menuHideAnim.setAnimationListener(menuHideOnAnimationEndListener);
        this.menuContainerHideAnim.setAnimationListener(menuContainerHideOnAnimationEndListener);
        this.headerHideAnim.setAnimationListener(headerHideOnAnimationEndListener);
        this.footerHideAnim.setAnimationListener(footerHideOnAnimationEndListener);

        // webFadeIn is played by MovieHandler when the last queued video finishes.
        this.webFadeIn = AnimationUtils.loadAnimation(this, Anims.webFadeIn);
	}

    /**
     * 動画と音声を初期化します.
     */
	protected void initMovie() {
		//ＢＧＭ、ＳＥの初期化
        this.playbackManager = SoundManager.getInstance();
        // SoundManager is a shared instance. This init pairs with the destroy calls in onDestroy
        // and in the main menu.
        this.playbackManager.init();

        //再生動画ビュー初期化
        this.movieLayout = (RelativeLayout) findViewById(Ids.movieLayout);
        this.videoView = (MinervaVideoView) findViewById(Ids.videoView);
        this.videoView.setHandler(this.movieHandler);

        // Center params span the width and center the view vertically, while fill params pin all
        // four edges. MovieHandler switches between them by the video's aspect mode.
        this.movieCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        this.movieCenterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.movieCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        this.movieCenterParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        this.movieFillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        this.movieFillParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.movieFillParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        this.movieFillParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.movieFillParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        //ＯＰムービー初期化
        this.movieQueue = new LinkedList<VideoData>();
		try {
			VideoData video = new VideoData(this, "minerva_op");
			this.movieQueue.offer(video);
			this.videoView.initVideoSettings(video);
		}
		catch (Exception e) {
			Logger.logError(TAG, "OP Movie Error", e);
		}
	}

    /**
     * タイムアウト時に、ログインを促すダイアログを表示します.
     */
	public void showTimeoutDialog() {
		// Touch events that reach the dialog load the login URL in the web view, return focus to
		// it and close the dialog.
		Logger.logDebugWithTag(TAG, "showTimeoutDialog()");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(Layouts.timeoutDialog, null);
		Dialog dialog = new Dialog(this, Styles.timeoutDialog) {
            @Override
            public boolean onTouchEvent(final MotionEvent event) {
            	MinervaActivity.this.webView.loadUrl(ServerUrl.getLoginUrl());
            	MinervaActivity.this.webView.requestFocus(View.FOCUS_DOWN);
            	dismiss();
                return true;
            }
        };

        dialog.setContentView(layout);
        dialog.show();
	}

    /**
     * メインメニューダイアログを表示します.
     */
	protected void showMainMenu() {
		// If the side menu is open it is closed first; inside this branch the argument is always
		// false. The MainMenu is built once and then reused.
		if (this.menuView.getVisibility() == View.VISIBLE) {
			//自身のメニュー閉じる
        	this.setSubmenuVisibility(this.menuView.getVisibility() != View.VISIBLE);
        }
        if (this.mainMenu == null) {
            this.mainMenu = new MainMenu(this);
        }
        this.mainMenu.show(this, this.mainMenuListener);
	}

    /**
     * メインメニューのリスナーです.
     */
	DialogInterface.OnClickListener mainMenuListener = new MainMenuListener(this);

    /**
     * アカウントメニューダイアログを表示します.
     */
	protected void showAccountMenu() {
        // The account menu is built once, on first use, and shown with accountClickListener.
        if (this.accountMenu == null) {
            this.accountMenu = new AccountMenu(this);
        }
        this.accountMenu.show(this, this.accountClickListener);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Every result is forwarded to the GgeeSession singleton after the superclass has handled
		// it.
		Logger.logDebugWithTag(TAG, "onActivityResult( " + requestCode + " ," + resultCode + " ," + data + " )");
		super.onActivityResult(requestCode, resultCode, data);
		GgeeSession.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Logger.logDebugWithTag(TAG, "onCreate( " + savedInstanceState + " )");
		super.onCreate(savedInstanceState);

		// hostActivity is set before initialize so handlers and listeners can use it as a context,
		// for example for GameSettings and VideoData.
		this.hostActivity = this;

		this.initialize();
	}

	@Override
	public void onDestroy() {
		Logger.logDebugWithTag(TAG, "onDestroy()");
		// Each resource is checked for null before it is released.
		super.onDestroy();
		
        if (this.webView != null) {
        	this.webView.destroy();
        }
		if (this.playbackManager != null) {
			this.playbackManager.destroy();
		}
		if (this.lifecycleHelper != null) {
			this.lifecycleHelper.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		Logger.logDebugWithTag(TAG, "onKeyDown( " + keyCode + " ," + event + " )");
		// Back is always consumed, so it never closes the activity. It only steps back in the web
		// view's history.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			consumed = true;
            if (this.webView != null) {
            	this.webView.goBack();
            }
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onPause() {
		Logger.logDebugWithTag(TAG, "onPause()");
		super.onPause();

        // Web view, sound and promotion helper are paused in that order. onResume below resumes
        // the same three in the same order.
        if (this.webView != null) {
        	this.webView.onPause();
        }
		if (this.playbackManager != null) {
			this.playbackManager.pause();
		}
		if (this.lifecycleHelper != null) {
			this.lifecycleHelper.onPause();
		}
	}

	@Override
	public void onResume() {
		Logger.logDebugWithTag(TAG, "onResume()");
		super.onResume();
		
        if (this.webView != null) {
        	this.webView.onResume();
        }
		if (this.playbackManager != null) {
			this.playbackManager.resume();
		}
		if (this.lifecycleHelper != null) {
			this.lifecycleHelper.onResume();
		}
	}

	@Override
	public void onStop() {
		Logger.logDebugWithTag(TAG, "onStop()");
		super.onStop();
		
		// Sound is stopped when the activity is no longer visible, and the promotion helper is
		// told.
		if (this.playbackManager != null) {
			this.playbackManager.stop();
		}
		if (this.lifecycleHelper != null) {
			this.lifecycleHelper.onStop();
		}
	}

}
