/*
 * Shows the platform page dialogs over a plain activity and checks which staging page each one
 * loads. It then checks the accept-migration dialog's bridge: accepting a token closes the dialog,
 * and only platforms 16 and 18 also broadcast the token to the app. assertShowsPage shows each
 * dialog and checks its URL.
 */
package com.norratro.dialog.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norratro.GgeeSession;
import com.norratro.dialog.GgeeAcceptMigrationTokenDialog;
import com.norratro.dialog.GgeeNotificationSettingsDialog;
import com.norratro.dialog.GgeePublishMigrationTokenDialog;
import com.norratro.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The platform page dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDialogTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void assertShowsPage(PlatformDialog dialog, String page) {
        dialog.show();
        assertTrue(dialog.isShowing());
        // The page path is appended to the staging jacket base that the app's start configures.
        assertEquals("https://stg-g.playhub.example:10443/jacket/" + page, shadowOf(dialog.webView).getLastLoadedUrl());
    }

    @Test
    public void dialogsShowTheirPages() {
        assertShowsPage(new GgeePublishMigrationTokenDialog(activity), "migration/publish");
        assertShowsPage(new GgeeAcceptMigrationTokenDialog(activity), "migration/accept");
        assertShowsPage(new GgeeNotificationSettingsDialog(activity), "notificationSetting");
    }

    /** The accepted token closes the dialog; platforms 16 and 18 hand it on to the app. */
    @Test
    public void acceptDialogHandsOnTokenOnPlatforms16And18() {
        Application app = RuntimeEnvironment.getApplication();
        // Platform 2 is included to show it broadcasts nothing: three platforms produce only two
        // broadcasts.
        for (int platform : new int[] { 2, 16, 18 }) {
            GgeeSession.create(app, R.xml.ggee_config, "Minerva", 0, null, platform);
            PlatformDialog dialog = new GgeeAcceptMigrationTokenDialog(activity);
            assertShowsPage(dialog, "migration/accept");
            ((PlatformDialog.Bridge) shadowOf(dialog.webView).getJavascriptInterface("platform"))
                    .acceptMigrationToken("token" + platform);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // Broadcasts are collected across the loop in order, so 16 + 2 × i gives 16 for index 0
        // and 18 for index 1.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(PlatformBridge.ACTION, sent.get(i).getAction());
            // Each broadcast targets the app's own package and carries the token as a one-element
            // params array.
            assertEquals("com.norratro.minerva", sent.get(i).getPackage());
            assertArrayEquals(new String[] { "token" + (16 + 2 * i) }, sent.get(i).getStringArrayExtra("params"));
        }
    }
}
