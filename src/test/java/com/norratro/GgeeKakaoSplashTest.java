/*
 * Runs the GgeeKakaoSplash activity from a cold start against StandInServer and checks where it
 * goes. Without saved tokens it goes to the login activity, and with valid tokens to the game.
 * With an expired session it shows error dialogs or goes to the game, and when the server asks for
 * a newer version it shows an update dialog. Each test first primes state: the saved login
 * preferences through kakaoLogin, the server's minimum versions, and the platform server and
 * region. Then run() pumps the main looper until the splash starts an activity or shows a new
 * dialog, and the helpers read or answer that outcome.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.norratro.config.ServerConfig;
import com.norratro.kakao.GgeeKakaoSplash;
import com.norratro.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.KakaoEndpoints;
import standin.SocialEndpoints;
import standin.StandInServer;

/**
 * The Kakao splash from its start: login, game, the local-user check's error dialogs, the
 * version check.
 */
@RunWith(RobolectricTestRunner.class)
public class GgeeKakaoSplashTest {
    @Before
    public void setUp() throws Exception {
        // Starts the shared server and clears minimum versions and cookies, so no test sees
        // another test's version rule or platform session.
        StandInServer.start();
        KakaoEndpoints.MIN_VERSIONS.clear();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** What a Kakao login left on the device; the access token expires in expiresIn ms. */
    private static void kakaoLogin(long expiresIn) {
        // commit() writes synchronously, so the preferences are in place before the splash reads
        // them; a negative expiresIn gives a token that has already expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("kakao", 0).edit()
                .putString("access_token", "a").putString("refresh_token", "r").putString("user_id", "77")
                .putLong("expires_at", System.currentTimeMillis() + expiresIn).commit();
    }

    /** Starts the splash and runs it until it starts an activity or shows a new dialog. */
    private static Activity run() throws Exception {
        // The dialog shown before this run is kept, so an earlier step's dialog is not mistaken
        // for this run's outcome.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        GgeeKakaoSplash splash = Robolectric.buildActivity(GgeeKakaoSplash.class).setup().get();
        // At most 300 rounds, each advancing 100 ms of looper time and sleeping 10 ms of real time
        // so background work can finish; after that the run fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // && binds tighter than ||, so this reads: an activity was started, or a different
            // dialog is now showing.
            if (shadowOf(splash).peekNextStartedActivity() != null || dialog != before && dialog.isShowing()) {
                return splash;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the splash went nowhere");
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTokensGoesToLoginActivity() throws Exception {
        Activity splash = run();
        // Without saved tokens, the splash starts JacketActivity and finishes itself.
        assertEquals("com.norratro.sns.JacketActivity", next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTokensGoesToGame() throws Exception {
        kakaoLogin(60000);
        Intent game = next(run());
        assertEquals(Intent.ACTION_MAIN, game.getAction());
        assertEquals("com.norratro.minerva.MinervaActivity", game.getComponent().getClassName());
    }

    /** A closed Kakao session falls back to the platform's local-user check. */
    @Test
    public void failedLocalUserCheckShowsErrorDialogs() throws Exception {
        // An expiry of -1 ms makes the token already expired, which sends the splash to the
        // local-user check.
        kakaoLogin(-1);
        // not signed in on the platform: the dialog with a support mail naming the error code
        Activity splash = run();
        assertNull(next(splash));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ggeekakao_register_error), dialogMessage());
        // Pressing OK on the register error starts a mail intent whose subject and body both name
        // the error code K01.
        clickOk();
        Intent mail = next(splash);
        assertEquals("mailto:support-am@playhub.example", mail.getDataString());
        assertEquals("2.1001.K01", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ErrorCode: K01"));

        // no answer: the plain error dialog
        ServerConfig.getInstance().setServerAndRegion(0, 0);
        assertNull(next(run()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ggeekakao_re_localUser), dialogMessage());

        // signed in: the game, and the device is registered for push
        ServerConfig.getInstance().setServerAndRegion(0, 2);
        // Signing in gives the platform session that the local-user check needs in order to pass.
        AccountTest.signIn("kakao@example.com");
        assertEquals("com.norratro.minerva.MinervaActivity", next(run()).getComponent().getClassName());
        String key = "1001 " + PurchaseManager.getInstance().getUserId();
        // Push registration runs in the background after the game starts, so the PUSH table in
        // SocialEndpoints is polled for up to 100 × 20 ms; the stored registration id is 36
        // characters long.
        for (int i = 0; i < 100 && SocialEndpoints.PUSH.get(key) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(36, SocialEndpoints.PUSH.get(key).length());
    }

    @Test
    public void outdatedVersionStopsAtUpdateDialog() throws Exception {
        // A minimum version of 2 for app 1001 counts as newer than the running app, so the splash
        // stops at the update dialog; OK opens the market page and finishes the splash.
        KakaoEndpoints.MIN_VERSIONS.put("1001", 2);
        Activity splash = run();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ggeekakao_version_up), dialogMessage());
        clickOk();
        assertEquals("market://details?id=com.norratro.minerva", next(splash).getDataString());
        assertTrue(splash.isFinishing());
    }
}
