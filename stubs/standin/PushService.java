package standin;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN: the push service (Google's C2DM), which can't be had here. Hands out one registration
 * id per app package and sender id, the same one until the app unregisters.
 */
public final class PushService {
    /** Registration ids: "package sender" to id. */
    private static final Map<String, String> IDS = new ConcurrentHashMap<String, String>();

    private PushService() {
    }

    /**
     * @return the app's registration id for the sender
     * @throws IOException "INVALID_SENDER" without a sender id
     */
    public static String register(String packageName, String senderId) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        return IDS.computeIfAbsent(packageName + " " + senderId, k -> UUID.randomUUID().toString());
    }

    /** Drops the app's registration ids. */
    public static void unregister(String packageName) {
        IDS.keySet().removeIf(k -> k.startsWith(packageName + " "));
    }
}
