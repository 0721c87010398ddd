/*
 * Checks the social requests against StandInServer. An Answer collects the single callback (an
 * error code, profile entries or a bitmap) and the thread it ran on. call() appends an Answer as
 * the last argument of a SocialRequest and waits for it. The test signs in three users, fetches an
 * access token as the last one, then checks the user's own profile, one person, paged friend lists
 * and images, each with an error case.
 */
package com.norratro;

import static com.norratro.AccountTest.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import com.norratro.purchase.PurchaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

/**
 * The social API (SocialRequest types 0-3) against the stand-in's people and images.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** Records one answer and the thread it came on. */
    static class Answer implements ResultListener, BitmapListener {
        Object result;
        int start;
        int total;
        Thread thread;

        /**
         * Error codes are stored as boxed Integer results, so the test compares them with HTTP
         * statuses such as 401 and 404.
         */
        public void onError(int errorCode) {
            done(errorCode);
        }

        public void onResult(int startIndex, int totalResults, TokenInfo[] entries) {
            start = startIndex;
            total = totalResults;
            done(entries);
        }

        public void onBitmap(Bitmap bitmap) {
            done(bitmap);
        }

        /**
         * Every callback ends here. thread is written last, and await treats it as the sign that
         * an answer has come.
         */
        void done(Object value) {
            result = value;
            thread = Thread.currentThread();
        }

        /** Runs what the request posts to the main looper until it answers. */
        Answer await() {
            PurchaseTest.await(() -> thread != null);
            // Every callback must arrive on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    static Answer call(Object... args) throws Exception {
        Answer answer = new Answer();
        // The array is copied with one extra slot so the listener goes last: call(1, token, id)
        // becomes new SocialRequest(1, token, id, answer).
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = answer;
        new SocialRequest(all).start();
        return answer.await();
    }

    static String id(Object entry) {
        return ((TokenInfo) entry).getToken();
    }

    @Test
    public void profilesFriendsAndImages() throws Exception {
        StandInServer server = StandInServer.start();
        AccountTest.signIn("other@example.com");
        AccountTest.signIn("friend@example.com");
        // Each signIn makes that user the current one, so the id read right after belongs to the
        // user just signed in; me signs in last and owns the token.
        String friend = PurchaseManager.getInstance().getUserId();
        AccountTest.signIn("me@example.com");
        String me = PurchaseManager.getInstance().getUserId();
        String token = offMainThread(AccessTokenFetcher::fetchAccessToken);

        Answer own = new Answer();
        TokenInfo.fetchAsync(token, own);
        TokenInfo[] entries = (TokenInfo[]) own.await().result;
        assertEquals(me, id(entries[0]));
        assertEquals(1, own.total);
        Answer bad = new Answer();
        TokenInfo.fetchAsync("not-a-token", bad);
        assertEquals(401, bad.await().result);

        assertEquals(friend, id(((TokenInfo[]) call(1, token, friend).result)[0]));
        assertEquals(404, call(1, token, "99999").result);

        // A friend list leaves out the caller, so its total is one less than the server's user
        // count.
        int others = server.users.size() - 1;
        Answer page = call(2, token, 0, 1);
        assertEquals(1, ((TokenInfo[]) page.result).length);
        assertEquals(others, page.total);
        // Starting at index 1 with room for 50 returns all the other users except the first; start
        // echoes back 1.
        page = call(2, token, 1, 50);
        assertEquals(1, page.start);
        assertEquals(others - 1, ((TokenInfo[]) page.result).length);
        for (TokenInfo entry : (TokenInfo[]) page.result) {
            assertNotEquals(me, id(entry));
        }
        assertEquals(401, call(2, "not-a-token", 0, 10).result);

        // Type 3 takes no token (null), then the user id, the size as a string and a format; the
        // image is square at that size, and an unknown user gives 404 even when the format is
        // null.
        Bitmap image = (Bitmap) call(3, null, friend, "16", "png").result;
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());
        assertEquals(404, call(3, null, "99999", "16", null).result);
    }
}
