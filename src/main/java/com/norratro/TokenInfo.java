package com.norratro;

/**
 * A user's profile from the social API; its token is the user's id.
 */
public class TokenInfo {
    private String token;
    private String birthday;
    private String aboutMe;
    private String gender;
    private String bloodType;
    private String nickname;

    /**
     * Fetch async.
     * 
     * @param accessToken
     *            the access token
     * @param listener
     *            the listener
     */
    public static void fetchAsync(String accessToken, ResultListener listener) {
        // Request type 0 runs asynchronously; the outcome arrives through the listener.
        new SocialRequest(0, accessToken, listener).start();
    }

    public String getToken() {
        return token;
    }

    /**
     * Package-private, so only the SDK fills a token. All six fields are replaced together.
     */
    void init(String token, String nickname, String birthday,
            String aboutMe, String gender, String bloodType) {
        this.token = token;
        this.nickname = nickname;
        this.birthday = birthday;
        this.aboutMe = aboutMe;
        this.gender = gender;
        this.bloodType = bloodType;
    }
}
