/*
 * Fetches an OAuth access token for the logged-in user in two network steps. First, AuthRequest
 * sends the user id, client id and client secret. Then its result is POSTed through HttpRequest to
 * the same endpoint, and the token is read from that response. It needs GgeeSession and
 * PurchaseManager to be set up already, and it blocks the calling thread. It returns null when
 * either step reports a non-zero code.
 */
package com.norratro;

import com.norratro.utils.AppMetaData;
import com.norratro.utils.AuthRequest;
import com.norratro.utils.HttpRequest;

/**
 * The Class AccessTokenFetcher.
 */
public final class AccessTokenFetcher {

    public static String fetchAccessToken() throws GgeeException,
            MainThreadException {
        final GgeeSession sess = GgeeSession.getInstance();
        String oAuthToken = null;
        // The calls below block on the network, so the thread that created the session is rejected
        // with MainThreadException.
        if (Thread.currentThread() == sess.getMainThread()) {
            throw new MainThreadException("You can't request through Main Thread");
        }
        String server = com.norratro.config.ServerConfig.getInstance()
                .getStoreUrl(2);

        String url = server + "game/1.0.0/api/oAuth.getAccessToken";

        String clientId = AppMetaData.getClientId(
                com.norratro.PurchaseManager.getInstance().getContext(),
                com.norratro.PurchaseManager.getInstance().getAppType());
        String clientSecret = AppMetaData.getClientSecret(com.norratro.PurchaseManager.getInstance()
                .getContext(), com.norratro.PurchaseManager.getInstance()
                .getAppType());
        // A missing credential ends the call before any request is sent.
        if (clientId == null || clientSecret == null) {
            throw new IllegalArgumentException();
        }

        String userId = com.norratro.PurchaseManager.getInstance().getUserId();
        // getUserId returns an empty string on any HTTP, JSON or stat failure, so all of those
        // cases surface here as "not logged".
        if (userId.equals("")) {
            throw new GgeeException("not logged");
        }

        AuthRequest authRequest = new AuthRequest();
        int authResponse = authRequest.request(url, server, userId, clientId,
                clientSecret);

        if (authResponse == 0) {
            // The auth step's result becomes the body of the second POST.
            String data = authRequest.getResult();
            final String cookieHost = null;
            HttpRequest oAuthRequest = new HttpRequest(
                    com.norratro.PurchaseManager.getInstance().getContext(), url,
                    data, cookieHost, "POST");
            int oAuthResponse = oAuthRequest.execute(null);

            if (oAuthResponse == 0) {
                oAuthToken = oAuthRequest.getOAuthToken();
            }
        }
        return oAuthToken;
    }
}
