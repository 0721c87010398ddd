package com.norratro.minerva;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.norratro.config.UrlBuilder;
import com.norratro.sdk.res.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app in its host against the stand-in servers and prints what its launcher screen
 * holds: {@code mvn -B -q test -Dtest=StartApp} (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // the user has signed in to the platform, as its login page does
        String session = StandInServer.start().signIn("player@example.com", "secret").session;
        CookieManager.getInstance().setCookie(UrlBuilder.getApiServerUrl(), "ggee_session=" + session);
        ActivityController<MinervaActivity> controller = Robolectric.buildActivity(MinervaActivity.class).create();
        MinervaActivity a = controller.get();
        System.out.println("loading dialog shown: " + a.loadingDialog.isShowing());
        controller.start().resume().visible();
        for (int i = 0; i < 500 && shadowOf(a.webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("loading dialog shown: " + a.loadingDialog.isShowing());
        System.out.println("web view: " + shadowOf(a.webView).getLastLoadedUrl());
        System.out.println("movie: " + shadowOf(a.videoView).getVideoURIString()
                + (a.videoView.getVisibility() == View.VISIBLE ? " (playing)" : ""));
        for (int id : new int[] { Ids.headerView, Ids.footerView, Ids.menuView }) {
            ViewGroup frame = (ViewGroup) a.findViewById(id);
            StringBuilder buttons = new StringBuilder();
            for (int i = 0; i < frame.getChildCount(); i++) {
                buttons.append(" [").append(((TextView) frame.getChildAt(i)).getText()).append(']');
            }
            System.out.println(frame.getClass().getSimpleName() + (frame.getVisibility() == View.VISIBLE ? "" : " (hidden)") + ":" + buttons);
        }
    }
}
