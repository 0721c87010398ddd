/*
 * Answers push-registration, people and image requests from the server's users. push.register
 * stores or drops a registration id, keyed by app id and user number, for the user of the session
 * cookie. People requests find the caller through an AccessToken Authorization header and list
 * every other user as a friend, sorted by user number. Image requests return a one-colour PNG
 * whose colour comes from the user number's hash.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.User;

/**
 * STAND-IN: the platform's push registration endpoint and its social API (OpenSocial-style people
 * and images), answered from the users the server keeps. Every other user is a user's friend.
 */
public final class SocialEndpoints {
    /** Push registrations: "appId userNo" to registration id. */
    public static final Map<String, String> PUSH = new ConcurrentHashMap<String, String>();
    private static final Pattern TOKEN = Pattern.compile("AccessToken token=\"([^\"]*)\"");

    private SocialEndpoints() {
    }

    static Reply error(int status, String message) {
        return Reply.json(status, "{\"error\":{\"code\":" + status + ",\"message\":\"" + message + "\"}}");
    }

    static JSONObject entry(User user) throws Exception {
        return new JSONObject().put("id", user.userNo).put("nickname", user.email.split("@")[0]);
    }

    static void register(StandInServer server) {
        // status "1" keeps the signed-in user's id for the app, "0" drops it (if kept)
        server.add("/app/1.0.0/api/push.register", (s, r) -> {
            User user = s.bySession(r.cookies.get(PlatformEndpoints.SESSION_COOKIE));
            String status = r.param("status");
            if (user == null) {
                return PlatformEndpoints.ng("P01", "not logged");
            } else if (r.param("appId").isEmpty() || !status.equals("0") && !status.equals("1")
                    || status.equals("1") && r.param("registrationId").isEmpty()) {
                return PlatformEndpoints.ng("P02", "bad registration");
            } else if (status.equals("1")) {
                PUSH.put(r.param("appId") + " " + user.userNo, r.param("registrationId"));
            } else {
                PUSH.remove(r.param("appId") + " " + user.userNo);
            }
            return Reply.json(200, "{\"stat\":\"ok\"}");
        });
        // people/{@me|userNo}/@self, people/@me/@friends?count&startIndex, for the token's user
        server.add("/os/v1/rest/people/", (s, r) -> {
            Matcher token = TOKEN.matcher(r.authorization == null ? "" : r.authorization);
            User me = token.matches() ? s.byToken(token.group(1)) : null;
            if (me == null) {
                return error(401, "invalid token");
            }
            String[] part = r.path.substring("/os/v1/rest/people/".length()).split("/");
            User user = "@me".equals(part[0]) ? me : s.users.get(part[0]);
            if (user == null || part.length != 2) {
                return error(404, "no such person");
            } else if ("@self".equals(part[1])) {
                return Reply.json(200, new JSONObject().put("entry", entry(user)).toString());
            } else if (!"@friends".equals(part[1])) {
                return error(404, "no such group");
            }
            List<User> friends = new ArrayList<User>(s.users.values());
            friends.remove(user);
            friends.sort((a, b) -> a.userNo.compareTo(b.userNo));
            int start = Math.min(Integer.parseInt(r.param("startIndex")), friends.size());
            int count = Math.min(Integer.parseInt(r.param("count")), friends.size() - start);
            JSONArray entries = new JSONArray();
            for (User friend : friends.subList(start, start + count)) {
                entries.put(entry(friend));
            }
            return Reply.json(200, new JSONObject().put("entry", entries).put("startIndex", start)
                    .put("itemsPerPage", count).put("totalResults", friends.size()).toString());
        });
        // images/{viewer's userNo}/{userNo}/{size}: a square PNG of size pixels in the user's colour
        server.add("/os/v1/images/", (s, r) -> {
            String[] part = r.path.substring("/os/v1/images/".length()).split("/");
            if (part.length != 3 || s.users.get(part[0]) == null || s.users.get(part[1]) == null) {
                return error(404, "no such image");
            }
            return Reply.png(Integer.parseInt(part[2]), part[1].hashCode() * 0x9E3779B1);
        });
    }
}
