package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.User;

/**
 * STAND-IN: the store's purchase endpoints: the coin balance, the items on sale, the settlement
 * methods with their coin amounts, orders, item purchases with the user's coins and coin charges,
 * with the terms and web charge pages. The access token names the user; each user keeps a balance and the items
 * bought. A charge is credited only for a purchase token that a billing stand-in entered in PAID
 * (a paid purchase), once. The web charge page's card payment is declined unless a test calls pay();
 * then it credits the coins itself, as the real page does before its script calls complete().
 */
public final class PurchaseEndpoints {
    /** Tokens of paid store purchases not yet credited. */
    public static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    /** The items bought, by user number. */
    public static final Map<String, List<String>> BOUGHT = new ConcurrentHashMap<String, List<String>>();
    /** The items on sale: id, code, name, price, detail. */
    static final String[][] ITEMS = {
        { "1", "sword", "Sword", "300", "A sharp sword." },
        { "2", "potion", "Potion", "50", "Heals a little." },
        { "3", "armor", "Armor", "2000", "Keeps you safe." },
        { "4", "castle", "Castle", "5000", "A castle of your own." },
        { "5", "5_1", "Potion", "100", "The game shop's potion, one of." },
    };
    /** Settlement methods: type, name, then the coin amounts as coin id and coins. */
    static final Object[][] SETTLEMENTS = {
        { "8", "Google Play", new int[][] { { 1, 100 }, { 2, 500 }, { 3, 1200 } } },
        { "C", "Credit card", new int[][] { { 11, 300 }, { 12, 1000 } } },
        { "D", "Amazon", new int[][] { { 21, 100 }, { 22, 500 }, { 23, 1200 } } },
    };
    /** Open orders: order id to "userNo itemCode". */
    static final Map<String, String> ORDERS = new ConcurrentHashMap<String, String>();
    private static boolean cardPaid = false;

    private PurchaseEndpoints() {
    }

    /** A test's own call: the next card payment on the web charge page is paid. */
    public static synchronized void pay() {
        cardPaid = true;
    }

    interface UserEndpoint {
        JSONObject handle(User user, Request request) throws Exception;
    }

    static void register(StandInServer server) {
        String api = "/game/1.0.0/api/";
        add(server, api + "item.getList", (u, r) -> {
            JSONArray items = new JSONArray();
            for (String[] item : ITEMS) {
                items.put(item(item));
            }
            return ok(u).put("items", items);
        });
        add(server, api + "item.getDetail", (u, r) -> {
            String[] item = find(r.param("item_code"));
            return item == null ? ng("I01", "no such item") : ok(u).put("item", item(item));
        });
        // the Amazon store (service 3) sells through Amazon, the others through Google and cards
        add(server, api + "coin.getOptions", (u, r) -> {
            JSONArray settlements = new JSONArray();
            for (Object[] s : SETTLEMENTS) {
                if ("D".equals(s[0]) == "3".equals(r.param("service_id"))) {
                    JSONArray coins = new JSONArray();
                    for (int[] coin : (int[][]) s[2]) {
                        coins.put(new JSONObject().put("coinId", coin[0]).put("quantity", coin[1] + " coins"));
                    }
                    settlements.put(new JSONObject().put("settlementType", s[0]).put("name", s[1]).put("coins", coins));
                }
            }
            return ok(u).put("settlements", settlements);
        });
        add(server, api + "order.create", (u, r) -> {
            if (find(r.param("item_code")) == null) {
                return ng("I01", "no such item");
            }
            String orderId = UUID.randomUUID().toString();
            ORDERS.put(orderId, u.userNo + " " + r.param("item_code"));
            return ok(u).put("orderId", orderId);
        });
        add(server, api + "coin.getBalance", (u, r) -> ok(u));
        add(server, api + "item.purchase", (u, r) -> purchase(u, r));
        add(server, api + "coin.charge", (u, r) -> {
            JSONObject refused = charge(u, r);
            return refused != null ? refused : ok(u);
        });
        add(server, api + "coin.chargeWithItem", (u, r) -> {
            JSONObject refused = charge(u, r);
            return refused != null ? refused : purchase(u, r);
        });
        server.add("/game/terms", (s, r) -> html("<h1>Terms of purchase</h1><p>"
                + (r.param("limit").isEmpty() ? "Coins are not refunded." : "Up to 10000 coins can be charged a month.") + "</p>"));
        server.add("/game/1.0.0/web/coin.charge", (s, r) -> cardCharge(s.byToken(r.param("access_token")), r)
                ? html("<p>The coins were charged.</p><button onclick=\"ggeepurchase.complete()\">OK</button>")
                : html("<p>The card payment was declined.</p><button onclick=\"ggeepurchase.close()\">Close</button>"));
    }

    private static void add(StandInServer server, String path, UserEndpoint endpoint) {
        server.add(path, (s, r) -> {
            User user = s.byToken(r.param("access_token"));
            if (user == null) {
                return Reply.json(401, "{\"stat\":\"ng\",\"code\":\"A01\",\"message\":\"invalid token\"}");
            }
            return Reply.json(200, endpoint.handle(user, r).toString());
        });
    }

    static JSONObject ok(User user) throws Exception {
        return new JSONObject().put("stat", "ok").put("coinBalance", String.valueOf(user.coins));
    }

    static JSONObject ng(String code, String message) throws Exception {
        return new JSONObject().put("stat", "ng").put("code", code).put("message", message);
    }

    static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String[] find(String itemCode) {
        for (String[] item : ITEMS) {
            if (item[1].equals(itemCode)) {
                return item;
            }
        }
        return null;
    }

    static JSONObject item(String[] item) throws Exception {
        return new JSONObject().put("itemId", Integer.parseInt(item[0])).put("itemCode", item[1])
                .put("name", item[2]).put("price", item[3]).put("detail", item[4]);
    }

    /**
     * Buys the item of the user's order with the user's coins; a short balance keeps the order.
     */
    static synchronized JSONObject purchase(User user, Request r) throws Exception {
        String itemCode = r.param("item_code");
        if (!(user.userNo + " " + itemCode).equals(ORDERS.get(r.param("order_id")))) {
            return ng("O01", "no such order");
        }
        long price = Long.parseLong(find(itemCode)[3]);
        if (user.coins < price) {
            return ng("P64", "not enough coins");
        }
        ORDERS.remove(r.param("order_id"));
        user.coins -= price;
        BOUGHT.computeIfAbsent(user.userNo, k -> new CopyOnWriteArrayList<String>()).add(itemCode);
        return ok(user);
    }

    /** The coins of the request's settlement type and coin id; 0 for none. */
    static int coins(Request r) {
        int coins = 0;
        for (Object[] s : SETTLEMENTS) {
            for (int[] coin : (int[][]) s[2]) {
                if (s[0].equals(r.param("settlement_type")) && String.valueOf(coin[0]).equals(r.param("coin_id"))) {
                    coins = coin[1];
                }
            }
        }
        return coins;
    }

    /**
     * The card payment of the web charge page: once paid, the user of the access token is credited
     * the coins of the posted coin id.
     * @return whether it was paid and credited
     */
    static synchronized boolean cardCharge(User user, Request r) {
        int coins = coins(r);
        if (!cardPaid || user == null || coins == 0) {
            return false;
        }
        cardPaid = false;
        user.coins += coins;
        return true;
    }

    /**
     * Credits the coins of a paid purchase: Google's token is in its receipt, the others' in the
     * params.
     * @return null once credited, else the refusal
     */
    static synchronized JSONObject charge(User user, Request r) throws Exception {
        String data = "8".equals(r.param("settlement_type")) ? r.param("receipt") : r.param("params");
        String token = data.startsWith("{") ? new JSONObject(data).optString("purchaseToken") : "";
        int coins = coins(r);
        if (coins == 0) {
            return ng("P65", "no such coin");
        }
        if (!PAID.remove(token)) {
            return ng("P80", "payment not confirmed");
        }
        user.coins += coins;
        return null;
    }
}
