package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.User;

/**
 * STAND-IN: the platform's account endpoints: sign-in, the user's number and OAuth.
 */
final class PlatformEndpoints {
    /** Coins a new account starts with. */
    static final long START_COINS = 1000;
    static final String SESSION_COOKIE = "ggee_session";
    /** Issued authorization codes: code to "userNo clientId". */
    static final java.util.Map<String, String> CODES = new java.util.concurrent.ConcurrentHashMap<String, String>();

    private PlatformEndpoints() {
    }

    static Reply ng(String code, String message) {
        return Reply.json(200, "{\"stat\":\"ng\",\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
    }

    static void register(StandInServer server) {
        // sign in (signs up an unknown email); the session cookie identifies the user
        server.add("/app/1.0.0/api/user.login", (s, r) -> {
            User user = s.signIn(r.param("email"), r.param("password"));
            if (user == null) {
                return ng("L01", "wrong password");
            }
            return Reply.json(200, "{\"stat\":\"ok\",\"userNo\":\"" + user.userNo + "\"}")
                    .header("Set-Cookie", SESSION_COOKIE + "=" + user.session + "; Path=/");
        });
        server.add("/app/1.0.0/api/user.getUserNo", (s, r) -> {
            User user = s.bySession(r.cookies.get(SESSION_COOKIE));
            return user == null ? Reply.json(200, "{\"stat\":\"ng\",\"userNo\":\"\"}")
                    : Reply.json(200, "{\"stat\":\"ok\",\"userNo\":\"" + user.userNo + "\"}");
        });
        // OAuth: a code for a known user and client, then the code and secret for a token
        server.add("/game/1.0.0/api/oAuth.getAccessToken", (s, r) -> {
            if ("code".equals(r.param("response_type"))) {
                User user = s.users.get(r.param("user_id"));
                if (user == null || r.param("client_id").isEmpty()) {
                    return Reply.json(400, "{\"stat\":\"ng\",\"message\":\"unknown user or client\"}");
                }
                String code = java.util.UUID.randomUUID().toString();
                CODES.put(code, user.userNo + " " + r.param("client_id"));
                return Reply.json(200, "{\"stat\":\"ok\",\"code\":\"" + code + "\"}");
            }
            String grant = CODES.remove(r.param("code"));
            if (!"authorization_code".equals(r.param("grant_type")) || grant == null
                    || !grant.endsWith(" " + r.param("client_id")) || r.param("client_secret").isEmpty()) {
                return Reply.json(400, "{\"stat\":\"ng\",\"message\":\"invalid grant\"}");
            }
            User user = s.users.get(grant.split(" ")[0]);
            user.accessToken = java.util.UUID.randomUUID().toString();
            return Reply.json(200, "{\"stat\":\"ok\",\"access_token\":\"" + user.accessToken + "\"}");
        });
    }
}
