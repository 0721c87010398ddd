package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Reply;
import standin.StandInServer.User;

/**
 * STAND-IN: the game's own server (the app's base_url): the latest version code of the app in
 * each store, and the login page, which takes a platform user number with the access token that
 * was issued to that user.
 */
public final class GameEndpoints {
    /** The latest version code of the app, by service id (store); a test may raise it. */
    public static final Map<String, Integer> VERSION_CODES = new ConcurrentHashMap<String, Integer>(Map.of("2", 1));

    private GameEndpoints() {
    }

    static void register(StandInServer server) {
        server.add("/versioncode", (s, r) -> {
            Integer code = VERSION_CODES.get(r.param("serviceId"));
            return code == null ? PlatformEndpoints.ng("V01", "unknown service")
                    : Reply.json(200, "{\"stat\":\"ok\",\"versionCode\":" + code + "}");
        });
        server.add("/index.php", (s, r) -> {
            User user = s.byToken(r.param("access_token"));
            if (!"login".equals(r.param("view")) || user == null || !user.userNo.equals(r.param("user_number"))) {
                return Reply.json(401, "{\"stat\":\"ng\",\"message\":\"not logged in\"}");
            }
            return new Reply(200, "text/html", ("<html><body>top: user " + user.userNo + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });
    }
}
