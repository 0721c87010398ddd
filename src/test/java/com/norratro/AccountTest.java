/*
 * Robolectric tests of the signed-in state. Before sign-in the user id is empty and fetching an
 * access token fails. After signIn posts to user.login, PurchaseManager reports a five-character
 * user number and AccessTokenFetcher returns that user's token as held by StandInServer. The coin
 * balance then reads 0 for that token and distinct negative codes for a bad or empty one, and a
 * token fetch on the calling thread throws MainThreadException.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.webkit.CookieManager;

import com.norratro.config.UrlBuilder;
import com.norratro.purchase.PurchaseController;
import com.norratro.utils.service.HttpConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import standin.StandInServer;

/**
 * The user number, access token and coin balance, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void startServer() throws Exception {
        // Runs before each test. The test calls start() again to reach users, so start returns the
        // server instance.
        StandInServer.start();
    }

    /** Signs in as the login page does: the session cookie lands in the web views' store. */
    public static void signIn(String email) {
        HttpConnection http = new HttpConnection(0);
        // With a context set, HttpConnection stores the Set-Cookie headers in CookieManager, which
        // is how the session becomes visible to later calls.
        http.setContext(RuntimeEnvironment.getApplication());
        // setRequest keeps only the url and method; the scheme and flags arguments are ignored.
        http.setRequest(UrlBuilder.getApiBasePath() + "user.login", HttpConnection.METHOD_POST, 2, 0);
        http.addKey("email");
        http.addValue(email);
        http.addKey("password");
        http.addValue("secret");
        http.execute();
        assertEquals(200, http.getResponseCode());
    }

    public static <T> T offMainThread(Callable<T> call) throws Exception {
        // Runs the call on a new single-thread executor and waits. get wraps any thrown exception
        // in ExecutionException, which the test unwraps through getCause.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void signedInUserGetsTokenAndBalance() throws Exception {
        // Clears the cookies first so that a session left by an earlier test cannot make the user
        // look signed in.
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals("", PurchaseManager.getInstance().getUserId());
        try {
            offMainThread(AccessTokenFetcher::fetchAccessToken);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals("not logged", e.getCause().getMessage());
        }

        signIn("player@example.com");
        String userNo = PurchaseManager.getInstance().getUserId();
        assertEquals(5, userNo.length());
        String token = offMainThread(AccessTokenFetcher::fetchAccessToken);
        assertNotNull(token);
        assertEquals(StandInServer.start().users.get(userNo).accessToken, token);

        PurchaseController controller = new PurchaseController(RuntimeEnvironment.getApplication(), null, null, null);
        // 0 is the new user's balance. The next two asserts pin -7 as the result for an unknown
        // token and -5 for an empty one.
        assertEquals(0, controller.fetchUserCoinBalance(token));
        assertEquals(-7, controller.fetchUserCoinBalance("not-a-token"));
        assertEquals(-5, controller.fetchUserCoinBalance(""));
    }

    @Test(expected = MainThreadException.class)
    public void accessTokenRefusesMainThread() throws Exception {
        // Called directly on the test's own thread, so the fetcher must refuse it.
        AccessTokenFetcher.fetchAccessToken();
    }
}
