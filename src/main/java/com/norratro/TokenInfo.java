package com.norratro;

/**
 * The Class TokenInfo.
 */
public class TokenInfo {
    private String getToken;
    private String accessToken;
    private String refreshToken;
    private String scope;
    private String expiry;
    private String userId;

    /**
     * Fetch async.
     * 
     * @param clientId
     *            the client id
     * @param listener
     *            the listener
     */
    public static void fetchAsync(String clientId, ResultListener listener) {
        // Request type 0 runs asynchronously; the outcome arrives through the listener.
        new SocialRequest(0, clientId, listener).start();
    }

    public String getToken() {
        return getToken;
    }

    /**
     * Package-private, so only the SDK fills a token. All six fields are replaced together.
     */
    void init(String getToken, String userId, String accessToken,
            String refreshToken, String scope, String expiry) {
        this.getToken = getToken;
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
        this.expiry = expiry;
    }
}
