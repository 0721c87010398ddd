/*
 * Robolectric tests of JacketActivity opened the way an app's account menu opens it: a GgeeSession
 * call starts the activity for a result, and open() builds a real JacketActivity from the captured
 * intent. StandInServer is started before each test, and TicketEndpoints' sets hold what the
 * ticket calls received, which the tests poll with PurchaseTest.await. The tests then work the
 * footer buttons, the footer menu grid, the footer's URL patterns, the layout chosen by screen
 * width, and the ticket bar, idling the main looper after each step.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norratro.GameWebPurchaseTest;
import com.norratro.GgeeSession;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.PurchaseTest;
import com.norratro.res.R;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import standin.TicketEndpoints;

/**
 * The jacket screen as the app's account menu opens it, with its footer, menu and ticket bar.
 */
@RunWith(RobolectricTestRunner.class)
public class JacketTest {
    /**
     * Base URL under which the footer's pages are expected to load.
     */
    static final String JACKET = "https://stg-g.playhub.example:10443/jacket/";

    @Before
    public void startServer() throws Exception {
        // Started before every test, so each jacket can load its footer definition and ticket
        // calls have a server to reach.
        StandInServer.start();
    }

    /** Opens the jacket from an app screen as the account menu does; waits for its footer. */
    static JacketActivity open(Consumer<GgeeSession> menu) throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The session starts the jacket from this activity, which lets the started intent be
        // captured through its shadow.
        GgeeSession.getInstance().setActivity(app);
        menu.accept(GgeeSession.getInstance());
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // The request code is pinned to the value the session uses for jacket launches.
        assertEquals(65539, started.requestCode);
        JacketActivity jacket = Robolectric.buildActivity(JacketActivity.class, started.intent)
                .setup().windowFocusChanged(true).get();
        // The footer menu array fills in asynchronously; tests read footer fields only after this
        // wait.
        PurchaseTest.await(() -> jacket.snsView.mFooterMenuButtonArray != null);
        return jacket;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View view, float x, float y) {
        // A single down event in the view's own coordinates, followed by a one-second idle for the
        // resulting load.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
    }

    static String loaded(JacketActivity jacket) {
        return shadowOf(jacket.jacketView).getLastLoadedUrl();
    }

    @Test
    public void opensAtItsPageAndBackWalksHistoryThenCloses() throws Exception {
        JacketActivity jacket = open(GgeeSession::openPurchaseJacket);
        assertEquals(UrlBuilder.getMailSettingUrl(), loaded(jacket));
        assertEquals("Minerva", jacket.getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, jacket.getRequestedOrientation());
        ShadowWebView web = shadowOf(jacket.jacketView);
        // While the web view can go back, back walks its history; once it cannot, the activity
        // finishes with RESULT_OK.
        web.setCanGoBack(true);
        jacket.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        jacket.onBackPressed();
        assertTrue(jacket.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(jacket).getResultCode());

        assertEquals(UrlBuilder.getMyPageUrl(), loaded(open(GgeeSession::openDefaultJacket)));
    }

    @Test
    public void footerButtonsAndMenuOpenTheirPages() throws Exception {
        JacketActivity jacket = open(GgeeSession::openDefaultJacket);
        SNSView sns = jacket.snsView;
        assertTrue(sns.mFooter.isShown());
        View area = sns.findViewById(R.id.ggee_footer_button_area);
        int w = sns.mFooterButtonWidth;
        // x = 2w + w/2 is the middle of the third button; with w = 108 that is x = 270.
        touch(area, 2 * w + w / 2, 10);
        assertEquals(JACKET + "mailSetting", loaded(jacket));
        // the page's start highlights its button
        shadowOf(jacket.jacketView).getWebViewClient().onPageStarted(jacket.jacketView, JACKET + "mypage/", null);
        FooterButton first = (FooterButton) sns.findViewById(R.id.ggee_footer_button01);
        assertSame(first.imgHighlight, first.getDrawable());

        // The fifth button runs onFinderClick in the page, opens the menu and shows its
        // opened-pressed image.
        touch(area, 4 * w + w / 2, 10);
        assertEquals("javascript:onFinderClick()", loaded(jacket));
        assertTrue(sns.mFooterMenuLayout.isShown());
        FooterButton menuButton = (FooterButton) sns.findViewById(R.id.ggee_footer_button05);
        assertSame(menuButton.imgOpenedPressed, menuButton.getDrawable());
        int mw = sns.mFooterMenuButtonWidth, mh = sns.mFooterMenuRowHeight;
        // The centre of row 1, column 1 of the menu grid opens the setting page.
        touch(sns.mFooterMenuLayout, mw + mw / 2, mh + mh / 2);
        assertEquals(JACKET + "setting/", loaded(jacket));
        // A click on the dimmed background closes both the menu and the dim layer.
        sns.mFooterMenuDimBg.performClick();
        idle(1000);
        assertEquals(View.GONE, sns.mFooterMenuLayout.getVisibility());
        assertEquals(View.GONE, sns.mFooterMenuDimBg.getVisibility());
    }

    /** Six menu items make two rows; the empty cells of the last one take no touch. */
    @Test
    public void menuGridHasRowsOfFourAndEmptyCellsIgnoreTouches() throws Exception {
        JacketActivity jacket = open(GgeeSession::openDefaultJacket);
        SNSView sns = jacket.snsView;
        assertEquals(2, sns.mFooterMenuButtonArray.length);
        assertEquals(JACKET + "message/", sns.mFooterMenuButtonArray[0][1].getUrl());
        // Six items fill row 0 and columns 0 and 1 of row 1, so [1][2] is null.
        assertNull(sns.mFooterMenuButtonArray[1][2]);
        jacket.onLeftMonthGameOpen();
        idle(1000);
        int mw = sns.mFooterMenuButtonWidth, mh = sns.mFooterMenuRowHeight;
        // Column 3 of row 1 is an empty cell, so the page stays at my page.
        touch(sns.mFooterMenuLayout, 3 * mw + 1, mh + 1);
        assertEquals(UrlBuilder.getMyPageUrl(), loaded(jacket));
        // nor does a release slid past the fourth column, off the menu's right edge
        sns.mFooterMenuLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4 * mw + 1, 1, 0));
        idle(1000);
        assertEquals(UrlBuilder.getMyPageUrl(), loaded(jacket));
    }

    @Test
    public void footerShowsOnlyOnItsUrlPatterns() throws Exception {
        SNSView sns = open(GgeeSession::openDefaultJacket).snsView;
        // A URL that only contains the jacket base further along hides the footer, as does an
        // empty string.
        sns.checkFooterVisibleUrlPatterns("https://www.example.com/" + JACKET);
        idle(1000);
        assertEquals(View.GONE, sns.mFooter.getVisibility());
        sns.checkFooterVisibleUrlPatterns("");
        assertEquals(View.GONE, sns.mFooter.getVisibility());
        // a pattern from the server's footer definition
        sns.checkFooterVisibleUrlPatterns("http://g-ap.playhub.example/1001/top");
        idle(1000);
        assertTrue(sns.mFooter.isShown());
        sns.checkFooterVisibleUrlPatterns("http://stg-g.playhub.example:10080/jacket/mypage/");
        idle(1000);
        assertTrue(sns.mFooter.isShown());
    }

    /** Layouts by screen width in pixels: below 540 the default, then w540, w720 and w1080. */
    @Test
    public void footerLayoutIsChosenByScreenWidth() throws Exception {
        // Pairs of screen width in dp and expected footer button width in pixels; at mdpi these
        // equal pixels, so 1079 still gets the w720 layout and 1080 gets w1080.
        int[][] widths = { { 320, 64 }, { 540, 108 }, { 1079, 144 }, { 1080, 216 } };
        for (int[] width : widths) {
            RuntimeEnvironment.setQualifiers("w" + width[0] + "dp-h1920dp-mdpi");
            // Built with no intent, since only the footer layout is checked.
            JacketActivity jacket = Robolectric.buildActivity(JacketActivity.class).setup().get();
            assertEquals(width[1], jacket.findViewById(R.id.ggee_footer_button01).getLayoutParams().width);
        }
    }

    /** The title asks the ticket server for a notice; the start slides the bar out and uses the game's ticket. */
    @Test
    public void ticketBarSlidesOutOnStartAndInOnMenuKey() throws Exception {
        JacketActivity jacket = open(GgeeSession::openDefaultJacket);
        SNSView sns = jacket.snsView;
        View title = sns.findViewById(R.id.ggee_ticket_title);
        // Clicking the title hides it, shows the request toast and sends a notice request that
        // reaches the server shortly after.
        title.performClick();
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(jacket.getString(R.string.ggee_complete_ticket_notiy_request), ShadowToast.getTextOfLatestToast());
        PurchaseTest.await(() -> TicketEndpoints.NOTICES.contains("Minerva"));

        TicketEndpoints.pay("Minerva");
        // Page message 2 on the purchase page records a ticket for the game.
        GameWebPurchaseTest.page(GameWebPurchaseTest.start(jacket, new Intent())).sendMessage(2, "Minerva");
        PurchaseTest.await(() -> TicketEndpoints.TICKETS.contains("Minerva"));
        // The start button uses the ticket, hides the bar, shows the title again and toasts that
        // the ticket was used.
        sns.findViewById(R.id.ggee_ticket_start_button).performClick();
        idle(1000);
        PurchaseTest.await(() -> !TicketEndpoints.TICKETS.contains("Minerva"));
        assertEquals(View.GONE, sns.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(jacket.getString(R.string.ggee_ticket_used), ShadowToast.getTextOfLatestToast());
        // Releasing the menu key slides the bar back in.
        jacket.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle(1000);
        assertTrue(sns.isShown());
    }
}
