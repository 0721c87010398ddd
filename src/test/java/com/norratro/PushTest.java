/*
 * Exercises C2dmManager.register and unregister end to end. Each call runs through
 * AccountTest.offMainThread, reaches the push table of SocialEndpoints on StandInServer, and
 * reports success as a boolean. The steps build on each other: a failure without a session, then a
 * failure against a wrong server path, then a registration whose 36-character id is stored both
 * locally and on the server. After that, unregistering clears both, and platform 7 gets no
 * registration.
 */
package com.norratro;

import static com.norratro.AccountTest.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;

import com.norratro.c2dm.C2dmManager;
import com.norratro.c2dm.C2dmRegistration;
import com.norratro.res.R;
import com.norratro.ticket.push.PushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SocialEndpoints;
import standin.StandInServer;

/**
 * Push registration through C2dmManager, the services the app's start adds and the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void registrationReachesServicesAndPlatform() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        C2dmManager push = C2dmManager.getInstance();
        CookieManager.getInstance().removeAllCookies(null);
        // without a session the platform answers "stat":"ng": not accepted
        assertFalse(offMainThread(() -> push.register(app)));

        AccountTest.signIn("push@example.com");
        String key = "1001 " + PurchaseManager.getInstance().getUserId();
        // nor is an answer other than 2xx
        String url = PushConfig.serverUrl;
        // Appending a suffix points registration at a path the server does not serve; the field is
        // restored right after, so later steps use the real path.
        PushConfig.serverUrl = url + ".missing";
        assertFalse(offMainThread(() -> push.register(app)));
        PushConfig.serverUrl = url;
        // Neither failed attempt stored anything under this app-and-user key.
        assertNull(SocialEndpoints.PUSH.get(key));
        assertTrue(offMainThread(() -> push.register(app)));
        String id = C2dmRegistration.getRegistrationId(app);
        assertEquals(36, id.length());
        assertEquals(id, SocialEndpoints.PUSH.get(key));

        assertTrue(offMainThread(() -> push.unregister(app)));
        // Unregistering leaves an empty id locally and removes the server's entry.
        assertEquals("", C2dmRegistration.getRegistrationId(app));
        assertNull(SocialEndpoints.PUSH.get(key));

        // a store without a sender id gets no registration
        GgeeSession.create(app, R.xml.ggee_config, "Minerva", 0, null, 7);
        assertFalse(offMainThread(() -> push.register(app)));
        assertEquals("", C2dmRegistration.getRegistrationId(app));
    }
}
