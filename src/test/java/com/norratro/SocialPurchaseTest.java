/*
 * Walks the social purchase flow. open() has PurchaseManager start SocialWebPurchaseActivity from
 * an app activity and builds that screen from the recorded intent, and bridge() reaches the
 * screen's web view bridge. The first test starts a coin purchase through the bridge, closes the
 * screen with a return URL, and passes the screen's result to GgeeSession.onActivityResult so the
 * Loader receives it. The second test switches to platform 3 and follows the settlement screen it
 * starts to a cancelled end.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norratro.config.UrlBuilder;
import com.norratro.purchase.PurchaseTest;
import com.norratro.purchase.SocialAmazonPurchaseActivity;
import com.norratro.purchase.SocialPurchaseWebView;
import com.norratro.purchase.SocialWebPurchaseActivity;
import com.norratro.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A social purchase: the purchase page's bridge starts the coin purchase and closes the screen
 * with its return URL, which the item loader gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPurchaseTest {
    /** Opens the purchase screen from an app screen. */
    static SocialWebPurchaseActivity open(Activity app, ItemLoadTask loader) {
        GgeeSession.getInstance().setActivity(app);
        // Payment id, app id and price are passed as strings. The recorded request code is checked
        // so that the same code can later be passed back to GgeeSession.
        PurchaseManager.getInstance().startSocialWebPurchase(loader, "P7", "1001", "300");
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(238949852, started.requestCode);
        // Robolectric only records started activities, so the screen is built from the recorded
        // intent.
        return Robolectric.buildActivity(SocialWebPurchaseActivity.class, started.intent).setup().get();
    }

    /** Keeps the return URL it gets. */
    static class Loader implements ItemLoadTask {
        /**
         * Stays null until handleReturnUrl runs; the test polls for that change.
         */
        String url;
        public void handleReturnUrl(String url) { this.url = url; }
        public void loadItems() { }
    }

    static SocialPurchaseWebView.SocialPurchaseJI bridge(Activity screen) {
        // The web view is the first child of the first child of the content view; the casts fail
        // if the screen's layout changes.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (SocialPurchaseWebView.SocialPurchaseJI) shadowOf((WebView) layout.getChildAt(0)).getJavascriptInterface("vividruntime");
    }

    @Test
    public void bridgeStartsCoinPurchaseAndReturnsUrl() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Loader loader = new Loader();
        SocialWebPurchaseActivity screen = open(app, loader);
        SocialPurchaseWebView.SocialPurchaseJI bridge = bridge(screen);
        // The billing activity is started by the app activity, not by the purchase screen, so it
        // is read from app's shadow once the looper has run.
        bridge.purchaseStart(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("com.norratro.purchase.InAppBillingV3Activity", billing.getComponent().getClassName());
        assertEquals("P7", billing.getStringExtra("paymentId"));
        assertEquals(3, billing.getIntExtra("coinId", -1));
        // The default platform gives settlement type 8; platform 3, in the next test, gives D.
        assertEquals("8", billing.getStringExtra("settlementType"));
        assertEquals("1001", billing.getStringExtra("appId"));
        assertTrue(billing.getBooleanExtra("isSocial", false));

        String done = UrlBuilder.getJacketViewUrl() + "purchase/done.html";
        bridge.closePurchaseView(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The screen's recorded result code and intent are handed to GgeeSession with the same
        // request code, as the system would deliver them; this is the path that reaches the
        // loader.
        GgeeSession.getInstance().onActivityResult(238949852, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Delivery to the loader may happen off the test thread, so the test polls for it.
        PurchaseTest.await(() -> loader.url != null);
        assertEquals(done, loader.url);
    }

    /** On the Amazon store the purchase is settled through Amazon ("D"), which ends unpaid. */
    @Test
    public void amazonStoreSettlesThroughAmazonUnpaid() {
        // Platform 3 reconfigures the session before the app activity is built, so the bridge
        // produces settlement type D.
        GgeeSession.create(RuntimeEnvironment.getApplication(), R.xml.ggee_config, "Minerva", 0, null, 3);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        bridge(open(app, new Loader())).purchaseStart(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("D P7", billing.getStringExtra("settlementType") + " " + billing.getStringExtra("paymentId"));
        ActivityController<SocialAmazonPurchaseActivity> screen = Robolectric.buildActivity(SocialAmazonPurchaseActivity.class, billing);
        // The calling activity is set on the activity before setup, so it is already in place when
        // setup runs the lifecycle.
        shadowOf(screen.get()).setCallingActivity(app.getComponentName());
        SocialAmazonPurchaseActivity amazon = screen.setup().get();
        PurchaseTest.await(() -> shadowOf(amazon).getLastShownDialogId() != null);
        // The settlement screen shows dialog 1206; pressing its OK button ends the screen with
        // RESULT_CANCELED.
        shadowOf(amazon).getDialogById(1206).findViewById(R.id.ggee_ok_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(amazon).getResultCode());
    }
}
