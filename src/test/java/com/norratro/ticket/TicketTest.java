/*
 * Robolectric tests that drive TicketLoaderWebView and TicketDialogController the way a page
 * would, by calling the "vividruntime" JavaScript object directly, then check the URLs loaded, the
 * data posted, the dialogs shown and the activities started. setUp starts StandInServer, clears
 * the ticket base path, builds an Activity whose TelephonyManager reports IMEI1 and IMSI1, and
 * builds a view whose GameLauncher records its calls in calls. Work that finishes later is waited
 * on with PurchaseTest.await and a polled condition, and tick moves the main looper's clock when a
 * poll needs time to pass. TicketEndpoints keeps static state that every test shares, so tearDown
 * puts it back.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norratro.purchase.PurchaseTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import com.norratro.GameWebPurchaseTest;
import com.norratro.GgeeGameWebView;
import com.norratro.TicketDialogController;
import com.norratro.config.ServiceManager;
import com.norratro.res.R;
import com.norratro.sns.GameLauncherTest;
import com.norratro.sns.JacketActivity;
import com.norratro.ticket.web.TicketUrlResolver;
import com.norratro.utils.FileUtil;
import com.norratro.utils.service.UserAgentProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TicketEndpoints;

/**
 * The ticket screen as a game sets it up: TicketLoaderWebView with TicketDialogController.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameLauncherTest.PostShadow.class)
public class TicketTest {
    /**
     * Prefix of every ticket page the view loads from the server, such as view/ticket/signIn.html.
     */
    static final String SERVER = "https://stg-g.playhub.example:30443/app/gs/1.0.0/";
    static final String MENU = "file:///android_asset/ggee/webview/en/view/menu.html";
    /**
     * Post data every page gets; the imei and imsi values are the ones set on the TelephonyManager
     * shadow in setUp, and 1001 is the application id passed to setupGame.
     */
    static final String BASE = "dalvikVersion=13.11.00&imei=IMEI1&applicationId=1001&imsi=IMSI1";

    /**
     * GameLauncher calls in order, as "sns <needNewActivity>" or "game"; tests compare it with its
     * toString, such as "[sns true]".
     */
    final List<String> calls = new ArrayList<String>();
    Activity a;
    TicketDialogController c;
    TicketLoaderWebView web;
    ProgressBar progress;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Clears files left by an earlier test under the ticket base path, so state from one test
        // does not leak into the next.
        FileUtil.deleteRecursive(new File(TicketUrlResolver.getBasePath()));
        a = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tel = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tel).setDeviceId("IMEI1");
        shadowOf(tel).setSubscriberId("IMSI1");
        progress = new ProgressBar(a);
        // Tests that need another launch intent, or user info saved beforehand, call setup again
        // and replace web.
        web = setup(new Intent());
    }

    @After
    public void tearDown() {
        // Restores the version to 1 and empties the tickets; both maps are static, so a test that
        // raises the version or adds a ticket would otherwise change the tests after it.
        TicketEndpoints.VERSIONS.put("Minerva", 1);
        TicketEndpoints.TICKETS.clear();
    }

    /**
     * Replaces c on every call, so c always belongs to the view built last.
     */
    TicketLoaderWebView setup(Intent intent) {
        TicketLoaderWebView w = new TicketLoaderWebView(a);
        c = new TicketDialogController(a);
        w.setupGame(intent, "1001", progress, c, new GameLauncher() {
            public void launchSns(boolean needNewActivity) { calls.add("sns " + needNewActivity); }
            public void launchGame() { calls.add("game"); }
        });
        return w;
    }

    /**
     * Scans every dialog shown so far, not only the open ones, so it still finds the wait dialog
     * after it has been dismissed; gives null if no ProgressDialog was ever shown.
     */
    static ProgressDialog waitDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                return (ProgressDialog) d;
            }
        }
        return null;
    }

    /** Moves the clock on by 500 ms. */
    static boolean tick() {
        // Returns true so it can lead an && chain inside an await condition and move the clock
        // forward on each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return true;
    }

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    String posted() {
        // Reads the data last posted by the view, as recorded by GameLauncherTest.PostShadow,
        // which @Config registers.
        return ((GameLauncherTest.PostShadow) Shadow.extract(web)).posted;
    }

    VIVIDRuntimeJsObj js() {
        // The object the view registered as "vividruntime"; calling it stands in for a page's
        // JavaScript call.
        return (VIVIDRuntimeJsObj) shadowOf(web).getJavascriptInterface("vividruntime");
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean dialogSays(String message) {
        // String.valueOf turns a null message into "null" instead of throwing, so a dialog without
        // a message simply does not match.
        return dialog() != null && dialog().isShowing() && message.equals(String.valueOf(shadowOf(dialog()).getMessage()));
    }

    static void yes() {
        // Idles the main looper after the click so work the button posts has run before the test
        // goes on.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's user data goes with the pages the view posts; the menu of a jacket store is the SNS. */
    @Test
    public void setupGameLoadsPagesWithPostData() throws Exception {
        // Key "1" sets the email and "3" the member code; the view built next still posts both, so
        // the info outlives the view it was given to.
        js().ticket_updateUserInfo("1", "a@b.example");
        js().ticket_updateUserInfo("3", "M1");
        web = setup(new Intent());
        assertEquals(UserAgentProvider.getUserAgent(), web.getSettings().getUserAgentString());
        // A progress of 50 shows the progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.loadLogin();
        assertEquals(SERVER + "view/ticket/signIn.html", url());
        assertEquals(BASE + "&email=a@b.example&member_code=M1", posted());
        // In the default service the menu launches the SNS in a new activity.
        web.showMenu();
        assertEquals("[sns true]", calls.toString());

        // a store without the jacket shows the menu; lacking the package, the trial is over
        ServiceManager.getInstance().setService(5);
        web.loadMenu(false);
        assertEquals(MENU, url());
        assertEquals(BASE + "&email=a@b.example&member_code=M1", posted());
        // The trial-over page comes later than the menu, so it is awaited rather than asserted at
        // once.
        await(() -> (SERVER + "view/ticket/trialOvertime.html").equals(url()));
    }

    /** A launch URI's id and password, a session key; a store without post data adds nothing. */
    @Test
    public void postDataRules() throws Exception {
        js().ticket_updateUserInfo("2", "S1");
        // The launch URI's id and p become email and password, with @ encoded as %40; key "2" adds
        // the sessionId ahead of them.
        web = setup(new Intent(Intent.ACTION_VIEW, Uri.parse("ggee-ticket-gg://launch/1001/?id=a@b&p=pw")));
        web.loadLogin();
        assertEquals(BASE + "&sessionId=S1&email=a%40b&password=pw", posted());
        // Service 0 posts only BASE, even with the session key still set.
        ServiceManager.getInstance().setService(0);
        web = setup(new Intent());
        web.loadLogin();
        assertEquals(BASE, posted());
    }

    @Test
    public void bridgeCallsReachControllerLauncherAndStores() throws Exception {
        VIVIDRuntimeJsObj js = js();
        // Raising the server's version above 1 makes the version check show the update message.
        TicketEndpoints.VERSIONS.put("Minerva", 2);
        js.ticket_versionCheck();
        await(() -> dialogSays("Version 2 of Minerva is out."));
        js.ticket_accountSetting();
        await(() -> (SERVER + "view/ticket/accountTop.html").equals(url()));
        js.ticket_showGameMenu();
        await(() -> MENU.equals(url()));
        js.ticket_launchGame();
        assertEquals("[game]", calls.toString());
        js.ticket_launchBrowser("https://x.example/");
        assertEquals("https://x.example/", shadowOf(a).getNextStartedActivity().getDataString());
        js.ticket_showGamecenterWeb();
        assertEquals("com.norratro.gamecenterglobal.GGeeGamecenter", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // App "1" gives JSON naming the game's package, while app "2" gives an empty string.
        assertTrue(js.ticket_getAppInfo("1").contains("\"packageName\":\"com.norratro.minerva\""));
        assertEquals("", js.ticket_getAppInfo("2"));
        assertEquals("", js.ticket_getDeviceTokenForPayPal());

        // a new session key from the login page clears the avatar data; from another page it stays
        File avatar = new File(ServiceManager.getInstance().getCommonAppDir("avatar"));
        avatar.mkdirs();
        // The page the view is on decides the session-key rule: from the menu, S1 leaves the
        // avatar directory in place; from signIn.html, S2 removes it.
        web.pageClient.onPageStarted(web, MENU, null);
        js.ticket_updateUserInfo("2", "S1");
        assertTrue(avatar.exists());
        web.pageClient.onPageStarted(web, SERVER + "view/ticket/signIn.html", null);
        js.ticket_updateUserInfo("2", "S2");
        assertFalse(avatar.exists());

        // the jacket store uninstalls the game, another deletes its package
        js.ticket_deleteGame();
        await(() -> dialogSays(a.getString(R.string.ggee_ticket_rpk_delete_confirm)));
        yes();
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.norratro.minerva", delete.getDataString());
        // In service 5 the delete removes the package file instead, and the PayPal device token,
        // empty before, now has 36 characters.
        ServiceManager.getInstance().setService(5);
        File rpk = ((TicketController) c).getPackageFile();
        rpk.getParentFile().mkdirs();
        rpk.createNewFile();
        js.ticket_deleteGame();
        await(() -> dialogSays(a.getString(R.string.ggee_ticket_rpk_delete_confirm)));
        yes();
        assertFalse(rpk.exists());
        assertEquals(36, js.ticket_getDeviceTokenForPayPal().length());
        js.ticket_finish();
        assertTrue(a.isFinishing());
    }

    /** The wait dialog, then the state report checks the version: a newer one goes to the market. */
    @Test
    public void startWaitsReportsStateAndUpdateOpensMarket() throws Exception {
        TicketEndpoints.VERSIONS.put("Minerva", 2);
        // The version is raised first so that the state report after the wait dialog leads to the
        // update dialog.
        c.start();
        // the wait thread queues the dialog and its 500 ms poll: move the clock on until the poll
        // has closed the dialog
        await(() -> tick() && waitDialog() != null && !waitDialog().isShowing());
        // waitDialog still finds the dismissed dialog here, so its message can be checked after it
        // has closed.
        assertEquals(a.getString(R.string.ggee_ticket_wait_message), shadowOf(waitDialog()).getMessage().toString());
        await(() -> dialogSays("Version 2 of Minerva is out."));
        yes();
        // Confirming the update opens the market page for the game's package and finishes the
        // activity.
        assertEquals("market://details?id=com.norratro.minerva", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    /** The jacket's ticket bar: its start waits until the bar is hidden, then checks the version. */
    @Test
    public void jacketTicketBarStartRunsTheFlow() throws Exception {
        TicketEndpoints.VERSIONS.put("Minerva", 2);
        // JacketActivity is built on its own; its ticket-bar start must reach the same version
        // check as c.start.
        JacketActivity jacket = Robolectric.buildActivity(JacketActivity.class).setup().get();
        jacket.onTicketStart();
        await(() -> waitDialog() != null);
        // tick moves the clock on each poll so the wait can end and the version check can run.
        await(() -> tick() && dialogSays("Version 2 of Minerva is out."));
    }

    /** A refused download shows the error in a store without trials, the trial's end in one with; the page reads its status. */
    @Test
    public void failedDownloadOrTrialShowsErrorOrTrialEnd() throws Exception {
        // In service 1 the download is refused: an error dialog, and the page reads 403 as the
        // last error code.
        ServiceManager.getInstance().setService(1);
        js().ticket_downloadRpk();
        await(() -> dialogSays(a.getString(R.string.ggee_ticket_rpk_update_error)));
        assertEquals(403, js().ticket_getDownloadApplicationGetLastErrorCode());
        // In service 2, once the server holds a ticket for Minerva, playTrialApp ends on the
        // trial-over page.
        ServiceManager.getInstance().setService(2);
        TicketEndpoints.TICKETS.add("Minerva");
        js().ticket_playTrialApp(10, 1);
        await(() -> (SERVER + "view/ticket/trialOvertime.html").equals(url()));
    }

    /** The game web screen's tickets (GameTicketHandler): one for a paid game lets the package download. */
    @Test
    public void ticketHandlerAcquiresAndDeletesTickets() throws Exception {
        // A game web page from GameWebPurchaseTest; paying first lets message 2 acquire a ticket
        // on the server.
        GgeeGameWebView.GameJI page = GameWebPurchaseTest.page(GameWebPurchaseTest.start(a, new Intent()));
        TicketEndpoints.pay("Minerva");
        page.sendMessage(2, "Minerva");
        await(() -> TicketEndpoints.TICKETS.contains("Minerva"));
        // A ticket for the paid game makes the package download required, and once startDownload
        // finishes it no longer is.
        assertTrue(c.isDownloadRequired());
        c.startDownload();
        await(() -> !c.isDownloadRequired());
        // Message 3 deletes the ticket from the server.
        page.sendMessage(3, "Minerva");
        await(() -> !TicketEndpoints.TICKETS.contains("Minerva"));
    }
}
