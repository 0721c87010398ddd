package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Reply;

/**
 * STAND-IN: the ticket server (the stores' server addresses app/gs/1.0.0/ and app/am/1.0.1/): the
 * latest version of each game, its tickets (acquired, used, deleted), package downloads and
 * ticket notice requests, and PayPal device tokens. A ticket is granted only for a game that a
 * test has paid for (pay); the package goes only to a game holding a ticket; a trial is always
 * refused.
 */
public final class TicketEndpoints {
    /** The latest version code of each game; a test may raise it. */
    public static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<String, Integer>(Map.of("Minerva", 1));
    /** The games holding a ticket. */
    public static final Set<String> TICKETS = ConcurrentHashMap.newKeySet();
    /** The games whose player asked to be told when a ticket is ready. */
    public static final Set<String> NOTICES = ConcurrentHashMap.newKeySet();
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> DEVICE_TOKENS = new ConcurrentHashMap<String, String>();

    private TicketEndpoints() {
    }

    /** A test's own call: the game is paid for. */
    public static void pay(String gameId) {
        PAID.add(gameId);
    }

    static void register(StandInServer server) {
        for (String api : new String[] { "/app/gs/1.0.0/api/", "/app/am/1.0.1/api/" }) {
            server.add(api + "ticket.getVersion", (s, r) -> {
                Integer code = VERSIONS.get(r.param("gameId"));
                return code == null ? PlatformEndpoints.ng("T01", "unknown game")
                        : Reply.json(200, "{\"stat\":\"ok\",\"versionCode\":" + code + ",\"detail\":\"Version " + code
                                + " of " + r.param("gameId") + " is out.\"}");
            });
            server.add(api + "ticket.acquire", (s, r) -> {
                if (!PAID.contains(r.param("gameId"))) {
                    return PlatformEndpoints.ng("T02", "unpaid");
                }
                TICKETS.add(r.param("gameId"));
                return Reply.json(200, "{\"stat\":\"ok\"}");
            });
            // a used ticket is gone as a deleted one is
            for (String remove : new String[] { "ticket.delete", "ticket.commit" }) {
                server.add(api + remove, (s, r) -> TICKETS.remove(r.param("gameId"))
                        ? Reply.json(200, "{\"stat\":\"ok\"}") : PlatformEndpoints.ng("T03", "no ticket"));
            }
            server.add(api + "ticket.requestNotice", (s, r) -> {
                NOTICES.add(r.param("gameId"));
                return Reply.json(200, "{\"stat\":\"ok\"}");
            });
            server.add(api + "ticket.download", (s, r) -> {
                if ("1".equals(r.param("trial")) || !TICKETS.contains(r.param("gameId"))) {
                    return Reply.json(403, "{\"stat\":\"ng\",\"message\":\"no ticket\"}");
                }
                return new Reply(200, "application/octet-stream", ("package " + r.param("gameId") + " "
                        + VERSIONS.get(r.param("gameId"))).getBytes(StandardCharsets.UTF_8));
            });
            server.add(api + "paypal.getDeviceToken", (s, r) -> Reply.json(200, "{\"stat\":\"ok\",\"deviceToken\":\""
                    + DEVICE_TOKENS.computeIfAbsent(r.param("imei"), k -> UUID.randomUUID().toString()) + "\"}"));
        }
    }
}
