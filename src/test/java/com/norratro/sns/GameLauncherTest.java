/*
 * Robolectric tests that drive the game menu through Game, a GameLauncher subclass that records
 * each callback as a string in calls, so most assertions read the newest entry through last().
 * Each test starts a fresh activity, sets the menu layout, then starts the game or opens the menu
 * page and idles the main looper so posted work runs. Page messages go in through the menu web
 * view's JavaScript interface. PostShadow turns postUrl into a recorded load, so both the target
 * URL and its POST body can be checked. Menu items are picked through onMenuItemSelected, and any
 * confirmation is accepted with the latest alert dialog's positive button.
 */
package com.norratro.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.res.R;
import com.norratro.utils.android.DisplayScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The game menu as a game drives it: a GameLauncher subclass (the game's part) on a plain activity
 * showing the SDK's menu layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameLauncherTest.PostShadow.class)
public class GameLauncherTest {
    /**
     * Menu page URL passed to openMenuPage; the tutorial's close message and message 7 also carry
     * it, and the tests expect it loaded unchanged.
     */
    static final String MENU = "https://stg-g.playhub.example:10443/jacket/1.0.0/view/menu.html";

    /** Records postUrl as a load, with its data. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Body of the latest postUrl, decoded with the platform default charset; null until
         * something is posted.
         */
        public String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Loading first makes getLastLoadedUrl report posted URLs too, so url() covers plain
            // loads and posts alike.
            loadUrl(url);
            posted = new String(data);
        }
    }

    /** The game's part: records what the SDK asks of it. */
    static class Game extends GameLauncher {
        /**
         * One entry per callback in call order; tests read only its tail or check that it is
         * empty, and clear it between phases.
         */
        final List<String> calls = new ArrayList<String>();
        public void showOfflineView() { calls.add("offline"); }
        public void openUrl(String url) { calls.add("open " + url); }
        /**
         * The three strings are joined with no separator, so ("t", "m", "d") is recorded as "page
         * tmd".
         */
        public void onPageMessage(String type, String message, String dataSet) { calls.add("page " + type + message + dataSet); }
        public void finishGame() { calls.add("finish"); }
        public void startDirectPlay(String appId) { calls.add("play " + appId); }
        public void onViewReady() { calls.add("ready"); }
        public void onGameInit() { calls.add("init"); }
        public void onAvatarCleared() { calls.add("avatar cleared"); }
        public void onGameVerify() { calls.add("verify"); }
        public void openAvatarPlatform() { calls.add("avatar"); }
    }

    private Activity a;
    private Game game;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can take content
        // views and hand out system services.
        a = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game();
    }

    private void start(boolean openMenu, boolean directSocial) {
        // The layout must be on the activity before startGame so that the views the tests find by
        // id exist; idle() then runs what startGame posted.
        a.setContentView(R.layout.ggee_game_menu);
        game.startGame(a, "1001", "cookie", "Minerva", "1.2", openMenu, R.layout.ggee_game_menu, directSocial);
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by two seconds, running every task that falls due in
        // that window; the direct-play test relies on a start that has not run after 500 ms but
        // has run within this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private GameMenuWebView web() {
        ViewGroup layout = a.findViewById(R.id.ggee_game_menu_web_view);
        // Takes the last child of the container, so the menu web view is assumed to be added after
        // any other children.
        return (GameMenuWebView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    private static String posted(WebView w) {
        return ((PostShadow) Shadow.extract(w)).posted;
    }

    private GameMenuWebView.JI page() {
        // The bridge is registered under "vividruntime"; the cast fails if a different interface
        // class is registered there.
        return (GameMenuWebView.JI) shadowOf(web()).getJavascriptInterface("vividruntime");
    }

    private void send(int what, String value) {
        page().sendMessage(what, value);
        // Idles after each message so that whatever the handler posts has run before the
        // assertion.
        idle();
    }

    private String last() {
        // Returns null rather than throwing on an empty list, so a missing call fails the
        // assertion with a readable value.
        return game.calls.isEmpty() ? null : game.calls.get(game.calls.size() - 1);
    }

    private boolean select(int id) {
        // The item carries only its id; the boolean comes straight from onMenuItemSelected, and
        // the tests pin the expected value per id.
        return game.onMenuItemSelected(a, new RoboMenuItem(id), "Minerva");
    }

    /** Whether a touch on the view is kept from the web view beneath. */
    private boolean touch(int id) {
        // One ACTION_DOWN at (1, 1); true means some view in that view's tree consumed it.
        return a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void yes() {
        // Clicks the positive button and then idles so the confirmed action's posted work
        // completes.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void openMenuPagePostsParamsOrShowsOfflinePage() {
        a.setContentView(R.layout.ggee_game_menu);
        game.openMenuPage(a, "1001", "cookie", "Minerva", "a=b", R.layout.ggee_game_menu, MENU);
        assertEquals(MENU, url(web()));
        // The SDK puts refererPageCode=1 first and appends the caller's extra parameters after an
        // ampersand.
        assertEquals("refererPageCode=1&a=b", posted(web()));
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ggee_menu_main).getVisibility());
        // Firing the client's page-finished callback by hand is what produces onViewReady.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), MENU);
        assertEquals("ready", last());
        // The back key on the menu web view ends the game rather than going back in history.
        web().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("finish", last());

        // With no active network the second open takes the offline path.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game = new Game();
        a.setContentView(R.layout.ggee_outer);
        game.openMenuPage(a, "1001", "cookie", "Minerva", null, R.layout.ggee_outer, MENU);
        // Opening with the ggee_outer layout gives an OuterGameMenu implementation.
        assertTrue(game.impl instanceof OuterGameMenu);
        // Offline, no URL is loaded; the offline text goes in through loadDataWithBaseURL and the
        // game is told to show its offline view.
        assertNull(url(web()));
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains(a.getString(R.string.ggee_game_menu_offline)));
        assertEquals("offline", last());
    }

    @Test
    public void startGameShowsDrawerSplashButtonsAndTutorial() {
        // openMenu true with directSocial false sends the social redirect with the AMLAUNCH target
        // page.
        start(true, false);
        assertEquals(UrlBuilder.getSocialRedirectUrl(), url(web()));
        assertEquals("targetPageCode=AMLAUNCH&refererPageCode=1", posted(web()));
        assertEquals("Minerva", ((TextView) a.findViewById(R.id.ggee_menu_main_game_title)).getText().toString());
        assertEquals("Ver. 1.2", ((TextView) a.findViewById(R.id.ggee_menu_main_game_version)).getText().toString());
        assertTrue(((ExtSlidingDrawer) a.findViewById(R.id.ggee_menu_main)).isOpened());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ggee_bg_menu_section_image_01).getVisibility());
        // While the drawer is open a touch on the content is consumed and never reaches the web
        // view beneath.
        assertTrue(touch(R.id.ggee_content));
        assertEquals(View.GONE, a.findViewById(R.id.ggee_game_menu_layout_splash).getVisibility());

        a.findViewById(R.id.ggee_menu_main_btn_start).performClick();
        assertEquals("play 1001", last());
        a.findViewById(R.id.ggee_menu_main_btn_update).performClick();
        assertEquals("open market://details?id=com.norratro.minerva", last());
        // Blanking the page first proves that the image button is what loads the social redirect
        // again.
        web().loadUrl("about:blank");
        a.findViewById(R.id.ggee_menu_main_btn_image).performClick();
        assertEquals(UrlBuilder.getSocialRedirectUrl(), url(web()));
        // Passing "1.3" to a game started at "1.2" makes the menu swap the update area for the
        // share area.
        game.dispatchActivityEvent(a, "1.3");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ggee_menu_main_layout_share_visible).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ggee_menu_main_layout_update_visible).getVisibility());
        a.findViewById(R.id.ggee_menu_main_btn_share).performClick();
        // The share button starts a chooser; the text to share sits in the intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Minerva Ver. 1.2 https://play.google.com/store/apps/details?id=com.norratro.minerva",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ViewGroup over = a.findViewById(R.id.ggee_transparent_view);
        // Message 458754 shows the transparent overlay and loads its URL in the tutorial web view,
        // the overlay's first child.
        send(458754, "https://stg-g.playhub.example:10443/tutorial");
        assertEquals(View.VISIBLE, over.getVisibility());
        assertEquals("https://stg-g.playhub.example:10443/tutorial", url((SNSTutorialWebView) over.getChildAt(0)));
        ((SNSTutorialWebView.JI) shadowOf((WebView) over.getChildAt(0)).getJavascriptInterface("vividruntime")).sendMessage(458755, MENU);
        // Message 458755 from the tutorial hides the overlay and loads its URL in the menu web
        // view.
        idle();
        assertEquals(View.GONE, over.getVisibility());
        assertEquals(MENU, url(web()));
    }

    private String ids(boolean isUse, boolean openMenu, boolean verify) {
        // A PopupMenu supplies a real Menu for buildMenu to fill.
        Menu menu = new PopupMenu(a, web()).getMenu();
        game.buildMenu(a, menu, isUse, openMenu, verify);
        // A sorted set of the ids of top-level and submenu items makes the result independent of
        // item order and depth, for example "[0, 1, 3, 4, 6, 7, 11, 13]".
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
            Menu sub = menu.getItem(i).getSubMenu();
            // The null check in the loop condition skips items that have no submenu.
            for (int j = 0; sub != null && j < sub.size(); j++) {
                ids.add(sub.getItem(j).getItemId());
            }
        }
        return ids.toString();
    }

    /** Game init only when used, about and verify only with verify, close or finish, scale by the user's setting. */
    @Test
    public void menuContentsByFlags() {
        start(false, false);
        Menu menu = new PopupMenu(a, web()).getMenu();
        game.createOptionsMenu(a, menu, false, false);
        assertEquals(a.getString(R.string.ggee_jacket_webview_refresh), menu.getItem(0).getTitle().toString());
        // With every flag false, items 2, 5, 8, 9 and 12 are absent.
        assertEquals("[0, 1, 3, 4, 6, 7, 11, 13]", ids(false, false, false));
        // With every flag true, 2, 5, 8 and 9 are added and 3 drops out, so 3 and 8 never appear
        // together.
        assertEquals("[0, 1, 2, 4, 5, 6, 7, 8, 9, 11, 13]", ids(true, true, true));
        DisplayScale.setUserSetting(a, false);
        // Turning the user scale setting off swaps item 13 for item 12.
        assertEquals("[0, 1, 3, 4, 6, 7, 11, 12]", ids(false, false, false));
    }

    @Test
    public void menuItemsAndTheirDialogs() {
        start(false, false);
        // Item 0 asks first with the clean message; confirming it clears the web view cache.
        assertTrue(select(0));
        assertEquals(a.getString(R.string.ggee_jacket_webview_clean_message), shadowOf(dialog()).getMessage());
        yes();
        assertTrue(shadowOf(web()).wasClearCacheCalled());
        // Each entry is "<id> <expected record>": substring(0, 1) reads the id, so only
        // single-digit ids fit here, and substring(2) is the expected call.
        String[] confirmed = { "3 finish", "2 init", "9 verify" };
        for (String c : confirmed) {
            assertFalse(select(Integer.parseInt(c.substring(0, 1))));
            yes();
            assertEquals(c.substring(2), last());
        }
        // Cleared so that item 8's "finish" cannot be mistaken for the one recorded by item 3.
        game.calls.clear();
        // Item 8 finishes at once with no dialog and returns false.
        assertFalse(select(8));
        assertEquals("finish", last());
        assertTrue(select(1));
        // Help and settings both post to the social redirect, differing only in targetPageCode.
        assertEquals("targetPageCode=HELP&refererPageCode=1", posted(web()));
        assertTrue(select(7));
        assertEquals("targetPageCode=SETTING&refererPageCode=1", posted(web()));
        assertEquals(UrlBuilder.getSocialRedirectUrl(), url(web()));
        assertTrue(select(11));
        // Item 11 loads the mail setting page only after an idle.
        idle();
        assertEquals(UrlBuilder.getMailSettingUrl(), url(web()));
        // Item 4 reloads the menu page once and returns false.
        assertFalse(select(4));
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        select(5);
        assertEquals(a.getString(R.string.ggee_licenses_text), shadowOf(dialog()).getMessage());
        select(10);
        assertEquals("Ver. 1.2", shadowOf(dialog()).getMessage());

        // Confirming item 13 turns the scale setting off, finishes the game, starts the app's
        // launch intent again and kills the process.
        select(13);
        yes();
        assertFalse(DisplayScale.getUserSetting(a));
        assertEquals("finish", last());
        assertEquals(ServiceManager.getInstance().getLaunchIntent("1001").getData(), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pageMessagesReachTheGameOrTheMenu() throws Exception {
        start(false, false);
        send(2, "77");
        assertEquals("play 77", last());
        send(3, "https://x.example/");
        assertEquals("open https://x.example/", last());
        send(6, null);
        assertEquals("finish", last());
        // Parameters are split on single spaces, so "a  b" with two spaces gives an empty middle
        // element.
        send(327684, "a  b");
        assertArrayEquals(new String[] { "a", "", "b" }, game.getParameters());
        // Message 327687 replaces the parameters instead of adding to them.
        send(327687, "c");
        assertArrayEquals(new String[] { "c" }, game.getParameters());
        // A file one level down makes sure message 327686 removes the whole avatar directory, not
        // just files at its top.
        File avatar = new File(ServiceManager.getInstance().getCommonAppDir("avatar"), "d/f");
        avatar.getParentFile().mkdirs();
        avatar.createNewFile();
        send(327686, null);
        assertFalse(avatar.getParentFile().getParentFile().exists());
        assertEquals("avatar cleared", last());
        page().pageMessage("t", "m", "d");
        idle();
        assertEquals("page tmd", last());
        // Scheduled direct play starts the game's own app id, 1001.
        game.scheduleDirectPlay();
        idle();
        assertEquals("play 1001", last());

        send(7, MENU);
        assertEquals(MENU, url(web()));
        // Message 327681 closes the drawer, after which content touches pass through; 327682 opens
        // it again.
        send(327681, null);
        assertFalse(((ExtSlidingDrawer) a.findViewById(R.id.ggee_menu_main)).isOpened());
        assertFalse(touch(R.id.ggee_content));
        send(327682, null);
        assertTrue(((ExtSlidingDrawer) a.findViewById(R.id.ggee_menu_main)).isOpened());
    }

    /** A social game URL starts direct play of its app with the URL as parameters; others go to the menu. */
    @Test
    public void viewSwitchToSocialGameUrlStartsDirectPlay() {
        // With directSocial true the first post targets SOCIALGAMETOP.
        start(true, true);
        assertEquals("targetPageCode=SOCIALGAMETOP&refererPageCode=1", posted(web()));
        // The app id, 55, follows the configured social game prefix; the space makes the URL split
        // into two parameters.
        String social = ServerConfig.getInstance().getSocialGameUrl(1) + "55?startpage=5 x";
        page().sendMessage(393217, social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At 500 ms nothing has run yet; the start happens during the later two-second idle.
        assertTrue(game.calls.isEmpty());
        idle();
        assertEquals("play 55", last());
        assertArrayEquals(social.split(" "), game.getParameters());
        game.calls.clear();
        // A URL outside the social game prefix reaches the game through no callback.
        send(393217, "https://x.example/55");
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void launchTargetBranches() {
        start(false, false);
        // A target in the game's own package starts direct play of 1001 and no intent.
        game.launchTarget("com.norratro.minerva/Main", "https://x.example/");
        assertEquals("play 1001", last());

        send(327684, "p q");
        // Another package with a class part starts that activity with playtype "direct", the
        // stored parameters and NEW_TASK with CLEAR_TOP, and then clears the parameters.
        page().launchTarget("com.other.game/com.other.game.Main", "https://x.example/");
        idle();
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals("com.other.game.Main", other.getComponent().getClassName());
        assertEquals("direct", other.getStringExtra("playtype"));
        assertArrayEquals(new String[] { "p", "q" }, other.getStringArrayExtra("arguments"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, other.getFlags());
        assertNull(game.getParameters());

        // A package with no class part opens the URL in a browser view intent.
        game.launchTarget("com.other.game", "https://x.example/");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://x.example/", browser.getDataString());

        // After setServerAndRegion(0, 0) a launch of the avatar package goes to its market details
        // page.
        ServerConfig.getInstance().setServerAndRegion(0, 0);
        game.launchTarget("com.norratro.avatar", "https://x.example/");
        assertEquals("market://details?id=com.norratro.avatar", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
