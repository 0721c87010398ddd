/*
 * Drives the game web purchase screen the way a game opens it. start() registers the game with
 * GgeeSession, has the game start the screen for a result, and builds the screen from the intent
 * the game recorded; web() and page() then reach the screen's web view and its "vividruntime"
 * bridge. The one test feeds page messages through that bridge and checks the loaded URL, the
 * progress bar, the purchase and launch intents, Back handling and the result sent to the game.
 * Bridge calls post their work, so the main looper must be idled before their effects can be seen.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norratro.config.UrlBuilder;
import com.norratro.purchase.PurchaseTest;
import com.norratro.purchase.SocialWebPurchaseActivity;
import com.norratro.res.R;
import com.norratro.sns.JacketView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The game web purchase screen, started by its intent as a game starts it: its pages' messages load
 * the items, open the social purchase view (whose return URL the page then loads), launch another
 * game and return the purchase result; Back walks the history, then closes. (Its tickets: TicketTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebPurchaseTest {
    /**
     * A bare activity set up by Robolectric plays the game that starts each screen; the same one
     * is reused for all three starts in the test.
     */
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** The screen, started by the game with the given intent. */
    public static GgeeGameWebPurchaseActivity start(Activity game, Intent intent) {
        GgeeSession.getInstance().setActivity(game);
        // The screen is not built directly: the intent the game recorded is taken back from its
        // shadow, so the screen is built from exactly that intent, with its class forced to
        // GgeeGameWebPurchaseActivity whatever the caller set.
        game.startActivityForResult(intent.setClass(game, GgeeGameWebPurchaseActivity.class), 5);
        return Robolectric.buildActivity(GgeeGameWebPurchaseActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
    }

    static GgeeGameWebView web(Activity screen) {
        // The web view is the first child of the screen's web layout; the cast throws
        // ClassCastException if another view is placed there first.
        return (GgeeGameWebView) ((ViewGroup) screen.findViewById(R.id.ggee_id_game_web_purchase_view_layout)).getChildAt(0);
    }

    /** The bridge of the screen's pages. */
    public static GgeeGameWebView.GameJI page(Activity screen) {
        return (GgeeGameWebView.GameJI) shadowOf(web(screen)).getJavascriptInterface("vividruntime");
    }

    static void back(Activity screen) {
        // Both the down and the up event are sent, so the screen's Back handling runs whichever of
        // the two it reacts to.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageMessagesRunTheScreen() throws Exception {
        GgeeGameWebPurchaseActivity screen = start(game,
                new Intent().putExtra("arguments", new String[] { "x", "https://x.example/event" }));
        GgeeGameWebView web = web(screen);
        GgeeGameWebView.GameJI page = page(screen);
        // The event URL, the second element of the "arguments" extra, is appended URL-encoded as
        // the eventurl query: in the example, each ':' becomes %3A and each '/' becomes %2F.
        assertEquals(UrlBuilder.getSocialGameUrlWithAppId() + "?eventurl=https%3A%2F%2Fx.example%2Fevent",
                shadowOf(web).getLastLoadedUrl());
        View progress = ((ViewGroup) screen.findViewById(R.id.ggee_id_game_web_purchase_progress_bar_layout)).getChildAt(0);
        // Progress 50 keeps the bar visible; progress 100 hides the bar and the background layout,
        // so the order of these two calls matters.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ggee_id_game_web_purchase_bg_view_layout).getVisibility());

        // After the looper runs, exactly one reload has happened across message 6 and the
        // purchase-view call.
        page.sendMessage(6, null);
        page.openPurchaseView("P7", "1001", "300");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        IntentForResult purchase = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SocialWebPurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // The three purchase arguments arrive as string extras named paymentId, appId and price;
        // joining them checks all three in one assertion.
        assertEquals("P7 1001 300", purchase.intent.getStringExtra("paymentId") + " "
                + purchase.intent.getStringExtra("appId") + " " + purchase.intent.getStringExtra("price"));
        // The target is a package/class component string, and the started intent's class is the
        // part after the slash; that intent also carries playtype "direct".
        page.launchTarget("com.other/com.other.Main", "https://x.example/other");
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.other.Main", other.getComponent().getClassName());
        assertEquals("direct", other.getStringExtra("playtype"));

        String done = "https://x.example/done";
        // Delivering the purchase result with a returnUrl extra makes the page load that URL. The
        // load may happen off the test thread, so PurchaseTest.await polls for it.
        shadowOf(screen).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("returnUrl", done));
        PurchaseTest.await(() -> done.equals(shadowOf(web).getLastLoadedUrl()));
        // When history is available, Back goes back once in the web view and leaves the screen
        // open.
        shadowOf(web).setCanGoBack(true);
        back(screen);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // This message code with a string payload ends the screen with RESULT_OK and puts the
        // payload in the game_web_purchase_result extra.
        page.sendMessage(524290, "bought");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("bought", shadowOf(screen).getResultIntent().getStringExtra("game_web_purchase_result"));
        assertTrue(screen.isFinishing());

        // a screen with no history closes on Back; the page's view removal closes it too
        screen = start(game, new Intent());
        // Without an arguments extra, the page URL is the bare social game URL with no eventurl
        // query.
        assertEquals(UrlBuilder.getSocialGameUrlWithAppId(), shadowOf(web(screen)).getLastLoadedUrl());
        back(screen);
        assertTrue(screen.isFinishing());
        screen = start(game, new Intent());
        // JacketView.MSG_VIEW_REMOVE sent through the bridge also finishes the screen once the
        // looper runs.
        page(screen).sendMessage(JacketView.MSG_VIEW_REMOVE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
