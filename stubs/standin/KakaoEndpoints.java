package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Reply;
import standin.StandInServer.User;

/**
 * STAND-IN: the platform's endpoints for the Kakao splash: the oldest app version it serves and
 * the local-user check (the user of the session cookie).
 */
public final class KakaoEndpoints {
    /** The oldest version code served, per app id; an app not listed has none. */
    public static final Map<String, Integer> MIN_VERSIONS = new ConcurrentHashMap<String, Integer>();

    private KakaoEndpoints() {
    }

    static void register(StandInServer server) {
        server.add("/app/1.0.0/api/app.getMinVersion", (s, r) -> {
            Integer min = MIN_VERSIONS.get(r.param("appId"));
            return Reply.json(200, "{\"stat\":\"ok\",\"minVersionCode\":" + (min == null ? 0 : min) + "}");
        });
        server.add("/app/1.0.0/api/kakao.localUser", (s, r) -> {
            User user = s.bySession(r.cookies.get(PlatformEndpoints.SESSION_COOKIE));
            return user == null ? PlatformEndpoints.ng("K01", "not logged")
                    : Reply.json(200, "{\"stat\":\"ok\",\"userNo\":\"" + user.userNo + "\"}");
        });
    }
}
