/*
 * Runs MinervaActivity as a user would, against StandInServer. start() can sign a user in and set
 * the session cookie, then builds the activity and completes its first page load; loggedIn() also
 * waits for the first game URL. Tests drive the page through the JSKicker bridge (js, bridge), key
 * events, dialog buttons and web view callbacks. They observe loaded URLs, dialogs, view
 * visibility and media players. Work the activity posts becomes visible only after idle() advances
 * the main looper, and server work only after await() polls.
 */
package com.norratro.minerva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.minerva.common.GameSettings;
import com.norratro.minerva.common.ServerUrl;
import com.norratro.purchase.ChargeCoinActivity;
import com.norratro.purchase.ItemInfoActivity;
import com.norratro.purchase.PurchaseTest;
import com.norratro.purchase.WebPurchaseActivity;
import com.norratro.res.R;
import com.norratro.sns.GameLauncherTest;
import com.norratro.sns.JacketActivity;
import com.norratro.utils.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameEndpoints;
import standin.PurchaseEndpoints;
import standin.StandInServer;

/**
 * The app as a user runs it: launched by its launcher activity, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MinervaActivityTest {
    /**
     * Prefix of every game page URL; tests append the view name and query.
     */
    static final String GAME = "https://stg-game.norratro.example:30443/index.php?view=";
    /**
     * Filled by the create listener in setUp in creation order, and never cleared during a test;
     * bgm() searches it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private StandInServer server;
    private MinervaActivity a;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Every media source reports an empty media info, so players can prepare and play without
        // real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Launches the app; with an email that user has signed in to the platform first. */
    private StandInServer.User start(String email) {
        // The password is fixed. A null email skips sign-in and sets no cookie, which the
        // login-without-account test relies on.
        StandInServer.User user = email == null ? null : server.signIn(email, "secret");
        if (user != null) {
            // The session cookie is set on the API server URL before the activity is created, so
            // its login sees the signed-in user.
            CookieManager.getInstance().setCookie(UrlBuilder.getApiServerUrl(), "ggee_session=" + user.session);
        }
        ActivityController<MinervaActivity> controller = Robolectric.buildActivity(MinervaActivity.class).create();
        a = controller.get();
        // Page-load callbacks run between create and start, so the first page counts as finished
        // before the activity resumes.
        shadowOf(a.webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume().visible();
        return user;
    }

    private StandInServer.User loggedIn(String email) throws Exception {
        StandInServer.User user = start(email);
        // The first loaded URL marks the end of login.
        await(() -> url() != null);
        return user;
    }

    private void await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds, each advancing a second of looper time and sleeping 20 ms of real time
        // so server threads can progress; after that the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Advancing a full second runs delayed messages as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String url() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    private void load(String url) {
        a.webView.loadUrl(url);
        idle();
    }

    /** Calls the page's JS bridge, then lets the UI thread run. */
    private void js(String method, String... args) throws Exception {
        bridge(method, args);
        idle();
    }

    /** Calls the page's JS bridge on the calling thread. */
    private void bridge(String method, String... args) throws Exception {
        // The bridge is reached by reflection through its name JSKicker; the method is looked up
        // with one String parameter per argument, so a wrong argument count throws
        // NoSuchMethodException.
        Object kicker = shadowOf(a.webView).getJavascriptInterface("JSKicker");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = kicker.getClass().getMethod(method, types);
        // setAccessible lets the call go through even when the bridge class is not public.
        m.setAccessible(true);
        m.invoke(kicker, (Object[]) args);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    private static void clickOk() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ShadowAlertDialog mainMenu() {
        // Only the key-up of MENU is sent; the main menu appears as the latest alert dialog.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return shadowOf(alert());
    }

    private ShadowMediaPlayer bgm() {
        ShadowMediaPlayer last = null;
        // Keeps the last player made for either music resource, since a new player is created when
        // the music changes.
        for (ShadowMediaPlayer p : players) {
            if (p.getSourceResId() == R.raw.bgm_0 || p.getSourceResId() == R.raw.bgm_1) {
                last = p;
            }
        }
        return last;
    }

    private boolean playing() {
        // Throws NullPointerException if no music player has been created yet.
        return bgm().getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void startShowsLoadingDialogLogsInAndLoadsLoginPage() throws Exception {
        StandInServer.User user = start("start@example.com");
        // The loading dialog is shown while login runs and is dismissed once the first URL loads.
        assertTrue(ShadowDialog.getShownDialogs().contains(a.loadingDialog));
        await(() -> url() != null);
        assertFalse(a.loadingDialog.isShowing());
        assertEquals(GAME + "login&user_number=" + user.userNo + "&access_token=" + user.accessToken, url());
        // HttpRequest.execute returns 0 for the login URL, the same result the purchase POST below
        // gives.
        assertEquals(0, new HttpRequest(a, url(), null, null, "GET").execute(null));
    }

    /**
     * The page's buy request opens the item; short of coins, a paid card charge on the web page
     * charges them and buys the item; the buy URL loads.
     */
    @Test
    @Config(shadows = GameLauncherTest.PostShadow.class)
    public void buyFromPageChargesByCardBuysItemAndLoadsBuyUrl() throws Exception {
        StandInServer.User user = loggedIn("shopper@example.com");
        // 50 coins are too few for the item, so the flow goes through the coin charge screen.
        user.coins = 50;
        // Item 5, amount 1; both values reappear in the buy URL and in the bought record.
        js("kickAndroid", "buy", "5", "1");
        // the purchase screens, each built from the intent its caller started; results go back by back()
        PurchaseTest screens = new PurchaseTest();
        // PurchaseTest.open builds each screen from the intent its caller recorded.
        Activity info = screens.open(a, ItemInfoActivity.class);
        PurchaseTest.await(() -> info.findViewById(R.id.ggee_button_buy) != null);
        info.findViewById(R.id.ggee_button_buy).performClick();
        Activity charge = screens.open(info, ChargeCoinActivity.class);
        PurchaseTest.await(() -> charge.findViewById(R.id.ggee_button_buy) != null);
        charge.findViewById(R.id.ggee_button_purchase_options).performClick();
        // Option 1 is the choice after which the buy button opens WebPurchaseActivity.
        shadowOf(alert()).clickOnItem(1);
        charge.findViewById(R.id.ggee_button_buy).performClick();
        Activity web = screens.open(charge, WebPurchaseActivity.class);

        // the card page, paid, credits the coins; its script then tells the screen
        PurchaseEndpoints.pay();
        GameLauncherTest.PostShadow page = Shadow.extract(web.findViewById(R.id.ggee_webview));
        // The page's POST is replayed through HttpRequest with the body that PostShadow captured.
        assertEquals(0, new HttpRequest(web, page.getLastLoadedUrl(), page.posted, null, "POST").execute(null));
        ((WebPurchaseActivity.PurchaseJI) page.getJavascriptInterface("ggeepurchase")).complete();
        PurchaseTest.await(web::isFinishing);
        // back hands each screen's result to its caller, innermost screen first.
        screens.back(web);
        screens.back(charge);
        info.findViewById(R.id.ggee_button_succeeded).performClick();
        screens.back(info);
        await(() -> url().contains("view=shop&"));
        assertEquals(GAME + "shop&action=appbuy&itemid=5&amount=1", url());
        assertEquals(250, user.coins);
        // The server records the purchase as itemid_amount, here 5_1.
        assertEquals("[5_1]", PurchaseEndpoints.BOUGHT.get(user.userNo).toString());
    }

    @Test
    public void loginWithoutAccountShowsUserIdErrorThatEndsTheApp() throws Exception {
        start(null);
        await(() -> alert() != null);
        assertEquals(a.getString(R.string.user_id_error_message), message());
        // The loading dialog stays up behind the error; OK finishes the app without starting
        // anything.
        assertTrue(a.loadingDialog.isShowing());
        clickOk();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Dialog ids 2-4 show their own message; only the login token error also opens the market. */
    @Test
    public void errorDialogsById() throws Exception {
        loggedIn("errors@example.com");
        int[] messages = { R.string.user_id_error_message, R.string.login_token_error_message, R.string.network_error_message };
        for (int id = 2; id <= 4; id++) {
            // Handler message 6 shows the error dialog whose id is the argument; messages[id - 2]
            // maps ids 2–4 to their texts, so id 3 maps to the login token message.
            a.webView.sendHandlerMessage(6, id);
            idle();
            assertEquals(a.getString(messages[id - 2]), message());
            clickOk();
            Intent next = shadowOf(a).getNextStartedActivity();
            // Only id 3 starts the market intent; the other ids start nothing.
            assertEquals(id == 3 ? "market://details?id=com.norratro.minerva" : null, next == null ? null : next.getDataString());
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void outdatedAppIsSentToMarket() throws Exception {
        // Raising the server's version code under key "2" brings up the update dialog; the finally
        // block restores it so later tests start normally.
        GameEndpoints.VERSION_CODES.put("2", 2);
        try {
            start("old@example.com");
            await(() -> alert() != null);
        } finally {
            GameEndpoints.VERSION_CODES.put("2", 1);
        }
        assertEquals(a.getString(R.string.update_message), message());
        clickOk();
        assertEquals("market://details?id=com.norratro.minerva", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    /** The opening movie, then the page's movies in turn, each in its layout, with BGM paused. */
    @Test
    public void moviesPlayInTurn() throws Exception {
        loggedIn("movie@example.com");
        assertEquals("android.resource://com.norratro.minerva/" + R.raw.minerva_op, shadowOf(a.videoView).getVideoURIString());
        assertEquals(View.VISIBLE, a.movieLayout.getVisibility());
        assertSame(a.movieCenterParams, a.videoView.getLayoutParams());
        String movie = "{\"src\":\"https://stg-game.norratro.example/m.mp4\",\"layout\":\"scaletofill\"}";
        js("playMovie", movie);
        js("playMovie", movie.replace("scaletofill", "aspectfill"));
        // Two page movies queue behind the opening movie, making 3 entries, and the opening movie
        // keeps playing.
        assertEquals(3, a.movieQueue.size());
        assertEquals("android.resource://com.norratro.minerva/" + R.raw.minerva_op, shadowOf(a.videoView).getVideoURIString());
        assertTrue(playing());
        // Preparing a video pauses the background music.
        a.videoView.onPrepared(MediaPlayer.create(a, R.raw.click));
        idle();
        assertFalse(playing());

        // Completion moves to the next queued movie, and scaletofill uses the fill layout params.
        a.videoView.onCompletion(null);
        idle();
        assertEquals("https://stg-game.norratro.example/m.mp4", shadowOf(a.videoView).getVideoURIString());
        assertSame(a.movieFillParams, a.videoView.getLayoutParams());
        // Loading a page while a movie is up keeps the music paused.
        load(GAME + "top");
        assertFalse(playing());
        // back while this one is still preparing stops it; the next one is set
        a.videoView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals(ShadowVideoView.STOP, shadowOf(a.videoView).getCurrentVideoState());
        // Back while the next movie prepares stops the video; its aspectfill layout uses the
        // center params.
        assertSame(a.movieCenterParams, a.videoView.getLayoutParams());
        // The last completion empties the queue, hides both movie views and resumes the music.
        a.videoView.onCompletion(null);
        idle();
        assertTrue(a.movieQueue.isEmpty());
        assertEquals(View.GONE, a.movieLayout.getVisibility());
        assertEquals(View.GONE, a.videoView.getVisibility());
        assertTrue(playing());
    }

    /** bgm_0 by default, bgm_1 for the keywords' pages, none for the stop keywords' pages, then again. */
    @Test
    public void bgmFollowsPage() throws Exception {
        loggedIn("bgm@example.com");
        assertEquals(R.raw.bgm_0, bgm().getSourceResId());
        assertTrue(playing());
        // battleSearch pages use bgm_1, flash pages stop the music, the next battleSearch page
        // restarts it, and top returns to bgm_0.
        load(GAME + "battleSearch&_t=1");
        assertEquals(R.raw.bgm_1, bgm().getSourceResId());
        assertTrue(playing());
        load(GAME + "flash&id=1");
        assertFalse(playing());
        load(GAME + "battleSearch&_t=2");
        assertTrue(playing());
        load(GAME + "flash&id=2");
        load(GAME + "top");
        assertEquals(R.raw.bgm_0, bgm().getSourceResId());
        assertTrue(playing());
    }

    /** The frame shows once the tutorial is done and no movie plays; its buttons open pages and the submenu. */
    @Test
    public void frameAndSubmenu() throws Exception {
        loggedIn("frame@example.com");
        View header = a.findViewById(R.id.header_view);
        View footer = a.findViewById(R.id.footer_view);
        // Ending the opening movie alone does not show the frame; loading top marks the tutorial
        // finished and shows both header and footer.
        a.videoView.onCompletion(null);
        idle();
        assertEquals(View.INVISIBLE, header.getVisibility());
        load(GAME + "top");
        assertTrue(a.getSharedPreferences("minerva_settings", 0).getBoolean("isTutorialFinished", false));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        ((ViewGroup) header).getChildAt(3).performClick();
        idle();
        // Header child 3 opens the submenu and plays the click sound; submenu child 5 then loads
        // the help page and hides the submenu.
        assertEquals(View.VISIBLE, a.menuView.getVisibility());
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.click));
        a.menuView.getChildAt(5).performClick();
        idle();
        assertEquals(ServerUrl.getHelpUrl(), url());
        assertEquals(View.INVISIBLE, a.menuView.getVisibility());
        ((ViewGroup) footer).getChildAt(0).performClick();
        idle();
        // Footer child 0 loads the card list page.
        assertEquals(ServerUrl.getCardListUrl(), url());

        // setinvisible hides the frame, which stays hidden across page loads until setvisible is
        // called.
        js("kickAndroid", "setinvisible", "", "");
        assertEquals(View.INVISIBLE, header.getVisibility());
        load(GAME + "top");
        assertEquals(View.INVISIBLE, footer.getVisibility());
        js("kickAndroid", "setvisible", "", "");
        assertEquals(View.VISIBLE, header.getVisibility());
        // The tutorial page hides the frame, and a queued movie keeps it hidden even on top until
        // that movie completes.
        load(GAME + "tutorial");
        assertEquals(View.INVISIBLE, header.getVisibility());
        js("playMovie", "{\"src\":\"https://stg-game.norratro.example/m.mp4\"}");
        load(GAME + "top");
        assertEquals(View.INVISIBLE, header.getVisibility());
        a.videoView.onCompletion(null);
        idle();
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void menuKeyOpensMainMenu() throws Exception {
        loggedIn("menu@example.com");
        // Main menu items: 1 reloads the page; 2 toggles the music, where off ends the player and
        // on saves the setting and plays; 3 finishes the app.
        mainMenu().clickOnItem(1);
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        mainMenu().clickOnItem(2);
        assertFalse(GameSettings.isBgmEnabled());
        assertEquals(ShadowMediaPlayer.State.END, bgm().getState());
        mainMenu().clickOnItem(2);
        assertTrue(a.getSharedPreferences("minerva_settings", 0).getBoolean("bgm", false));
        assertTrue(playing());
        mainMenu().clickOnItem(3);
        assertTrue(a.isFinishing());
    }

    /** The account menu (from the main menu): user id, the jackets, clearing the cache. */
    @Test
    public void accountMenu() throws Exception {
        StandInServer.User user = loggedIn("account@example.com");
        // Main menu item 0 opens the account menu, which stays the dialog clicked below.
        mainMenu().clickOnItem(0);
        ShadowAlertDialog menu = shadowOf(alert());
        menu.clickOnItem(0);
        // The user id arrives in the background, so the test waits for its dialog.
        await(() -> message().startsWith("User ID"));
        assertEquals("User ID : " + user.userNo, message());

        menu.clickOnItem(1);
        IntentForResult jacket = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(JacketActivity.class.getName(), jacket.intent.getComponent().getClassName());
        // Item 1 opens JacketActivity with no start_url, item 2 opens it at the mail setting URL,
        // and item 3 clears the web cache.
        assertEquals(65539, jacket.requestCode);
        assertEquals("1001", jacket.intent.getStringExtra("appid"));
        assertEquals("Minerva", jacket.intent.getStringExtra("title"));
        assertEquals(ServiceManager.getInstance().getServerAddress(), jacket.intent.getStringExtra("cookie_url"));
        assertFalse(jacket.intent.hasExtra("start_url"));
        menu.clickOnItem(2);
        assertEquals(UrlBuilder.getMailSettingUrl(), shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("start_url"));
        menu.clickOnItem(3);
        assertTrue(shadowOf(a.webView).wasClearCacheCalled());
    }

    @Test
    public void webErrorShowsTimeoutDialogWhoseTouchReloadsLoginPage() throws Exception {
        loggedIn("timeout@example.com");
        String login = url();
        load(GAME + "deck&_t=1");
        // -8 is WebViewClient.ERROR_TIMEOUT; touching the resulting dialog reloads the login URL,
        // not the failing page, and dismisses the dialog.
        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -8, "timeout", url());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(login, url());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageKicksAndLinks() throws Exception {
        loggedIn("kicks@example.com");
        String login = url();
        js("kickAndroid", "clearcache", "", "");
        assertTrue(shadowOf(a.webView).wasClearCacheCalled());
        js("kickAndroid", "copytext", "ABC-123", "");
        assertEquals("ABC-123", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        js("kickAndroid", "openmarket", "market://details?id=other", "");
        assertEquals("market://details?id=other", shadowOf(a).getNextStartedActivity().getDataString());
        load(GAME + "deck&_t=1");
        // the page calls the bridge on a thread of its own; the view changes on its UI thread
        Thread page = new Thread(() -> {
            try {
                bridge("kickAndroid", "top", "", "");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        // Right after join the URL is unchanged, because the bridge posts the load to the UI
        // thread, where it runs only at idle().
        page.join();
        assertEquals(GAME + "deck&_t=1", url());
        idle();
        assertEquals(login, url());

        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // A market link starts an ACTION_VIEW intent and reloads once, mailto starts
        // ACTION_SENDTO, game URLs load in the view, and other hosts open outside with their URL
        // as data.
        client.shouldOverrideUrlLoading(a.webView, "market://details?id=other");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        client.shouldOverrideUrlLoading(a.webView, "mailto:help@norratro.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(a.webView, GAME + "help");
        assertEquals(GAME + "help", url());
        client.shouldOverrideUrlLoading(a.webView, "https://outside.example/page");
        assertEquals(GAME + "help", url());
        assertEquals("https://outside.example/page", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
