// Stand-in game-server commands for billing: Google Play orders, Play Points, OneStore, EroLabs ecoin and web billing.
package com.pribevan.mars.stub;

import com.pribevan.mars.stub.MarsAgentServer.Account;
import com.pribevan.mars.stub.MarsAgentServer.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the orders it creates: a Play purchase verifies only against an open order of the same
 * player and product (the newest one, which the game was given), consumes once, and a Play Points
 * order is claimed once. OneStore answers unpaid: an order verifies once, and only after a test's
 * own call has put its purchase in paidOneStore; ecoin purchases are paid from the player's
 * balance ("0000" paid, "1001" not enough). Request fields are the SDK's params "0", "1", ...
 */
public class BillingCommands {
    /** Product id -> {price, design id}. */
    public static final Map<String, String[]> CATALOG = new LinkedHashMap<>();

    static {
        CATALOG.put("gem.100", new String[]{"100", "GEM_100"});
        CATALOG.put("gem.500", new String[]{"500", "GEM_500"});
        CATALOG.put("gem.100.rew", new String[]{"0", "GEM_100"});
    }

    public static class Order {
        public String id, player, sku, kind, googleOrderId = "", token = "";
        public int price;
        public String state = "created"; // created, verified, consumed (paid for ecoin)
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Set<String> claimedGpp = ConcurrentHashMap.newKeySet();
    public final Set<String> paidOneStore = ConcurrentHashMap.newKeySet(); // purchase ids; only tests add
    public final Map<String, Integer> ecoin = new ConcurrentHashMap<>(); // player id -> balance
    public final List<JSONObject> webRequests = new ArrayList<>();
    private int nextOrder = 1;

    public static BillingCommands of(State s) {
        return (BillingCommands) s.extra.computeIfAbsent("billing", k -> new BillingCommands());
    }

    synchronized Order newOrder(Account a, String sku, String kind) {
        Order o = new Order();
        o.id = kind.charAt(0) + "O" + (nextOrder++);
        o.player = a.playerId;
        o.sku = sku;
        o.kind = kind;
        o.price = Integer.parseInt(CATALOG.get(sku)[0]);
        orders.put(o.id, o);
        return o;
    }

    Order byGoogleOrder(String gid) {
        return orders.values().stream().filter(o -> !gid.isEmpty() && o.googleOrderId.equals(gid)).findFirst().orElse(null);
    }

    static JSONObject status(int status) throws JSONException {
        return AccountCommands.status(status);
    }

    static JSONObject data(int status, Object... data) throws JSONException {
        return status(status).put("data", new JSONArray(data.length == 0 ? new Object[]{Integer.toString(status)} : data));
    }

    static String sku(JSONObject purchase) {
        JSONArray ids = purchase.optJSONArray("productIds");
        return ids != null ? ids.optString(0) : purchase.optString("productId");
    }

    public static void register(MarsAgentServer server) {
        server.register(340, (req, s) -> { // 70 goods: {publicKey, countryFilter, ...}
            s.player(req);
            if (req.optString("0").isEmpty())
                return status(67022);
            return status(0).put("0", new JSONArray(CATALOG.keySet())).put("1", new JSONArray()).put("2", new JSONObject());
        });
        server.register(306, (req, s) -> { // 53 create: {sku, userId, productId, nick, payload, countryFilter}
            Account a = s.player(req);
            if (!CATALOG.containsKey(req.optString("0")))
                return status(67003);
            return status(0).put("orderId", of(s).newOrder(a, req.optString("0"), "google").id);
        });
        server.register(300, BillingCommands::verify);
        server.register(302, BillingCommands::consume);
        server.register(224, (req, s) -> { // 12 order list: paid orders of the player
            Account a = s.player(req);
            JSONArray ids = new JSONArray();
            for (Order o : of(s).orders.values())
                if (o.player.equals(a.playerId) && o.state.equals("consumed") && !o.kind.equals("ecoin"))
                    ids.put(o.id);
            return status(0).put("0", ids.length()).put("1", ids);
        });
        server.register(230, (req, s) -> { // 15 web billing token
            s.player(req);
            of(s).webRequests.add(req);
            return status(0).put("url", s.settings.getOrDefault("web_billing_url", "http://127.0.0.1/web")
                    + "/" + req.optString("type") + "?token=" + State.token());
        });
        server.register(274, (req, s) -> { // 37 Play Points: {order id -> sku} -> codes and design ids
            s.player(req);
            JSONObject orders = new JSONObject(req.optString("0")), codes = new JSONObject(), designs = new JSONObject();
            for (java.util.Iterator<String> it = orders.keys(); it.hasNext(); ) {
                String gid = it.next();
                String[] product = CATALOG.get(orders.getString(gid));
                if (product == null)
                    continue;
                codes.put(gid, of(s).claimedGpp.contains(gid) ? "100" : "0");
                designs.put(gid, product[1]);
            }
            return status(0).put("0", codes).put("1", designs);
        });
        server.register(276, (req, s) -> { // 38 claim: {userId, productId, nick, signature, originalJson}
            s.player(req);
            JSONObject purchase = new JSONObject(req.optString("4"));
            if (!sku(purchase).endsWith(".rew") || !CATALOG.containsKey(sku(purchase)))
                return status(67003);
            return status(of(s).claimedGpp.add(purchase.optString("orderId")) ? 0 : 67018);
        });
        server.register(282, (req, s) -> { // 41 OneStore create: {designID, productID, date, sign, purchaseSign}
            Account a = s.player(req);
            if (!CATALOG.containsKey(req.optString("1")))
                return data(67003);
            Order o = of(s).newOrder(a, req.optString("1"), "onestore");
            return data(0, o.id, o.sku);
        });
        server.register(284, (req, s) -> { // 42 OneStore verify: {purchaseID, productID}
            Account a = s.player(req);
            Order o = of(s).orders.get(req.optString("0"));
            if (o == null || !o.kind.equals("onestore") || !o.player.equals(a.playerId))
                return data(67009);
            if (!o.sku.equals(req.optString("1")))
                return data(67011);
            if (!of(s).paidOneStore.contains(o.id))
                return data(67045); // OneStore's API: not paid
            if (!o.state.equals("created"))
                return data(67018);
            o.state = "verified";
            return data(0, o.id, o.sku);
        });
        server.register(286, (req, s) -> { // 43 OneStore order list: {designID, sign, purchaseSign}
            Account a = s.player(req);
            long count = of(s).orders.values().stream().filter(o -> o.kind.equals("onestore") && o.player.equals(a.playerId)
                    && o.state.equals("verified") && CATALOG.get(o.sku)[1].equals(req.optString("0"))).count();
            return data(0, Long.toString(count));
        });
        server.register(288, (req, s) -> data(0, CATALOG.keySet().toArray()));
        server.register(430, (req, s) -> { // 115 ecoin check: {idOrd, intPrice, idTf, strOrd, allMemo, currency}
            Account a = s.player(req);
            Order o = new Order();
            o.id = req.optString("0");
            o.player = a.playerId;
            o.kind = "ecoin";
            o.sku = req.optString("4");
            o.price = Integer.parseInt(req.optString("1"));
            of(s).orders.put(o.id, o);
            return status(0).put("0", of(s).ecoin.getOrDefault(a.playerId, 0)).put("1", o.id).put("2", o.price);
        });
        server.register(432, (req, s) -> { // 116 ecoin order list: the player's paid ecoin orders
            Account a = s.player(req);
            return status(0).put("0", of(s).orders.values().stream()
                    .filter(o -> o.kind.equals("ecoin") && o.player.equals(a.playerId) && o.state.equals("consumed")).count());
        });
        server.register(434, (req, s) -> { // 117 {productID, "Update"} or {productID, "Update_And_Purchase", ...}
            Account a = s.player(req);
            if (req.optString("1").equals("Update"))
                return status(0).put("0", of(s).ecoin.getOrDefault(a.playerId, 0));
            String[] product = CATALOG.get(req.optString("0"));
            if (product == null)
                return status(67003);
            return of(s).pay(a, Integer.parseInt(product[0]));
        });
        server.register(436, (req, s) -> { // 118 confirm: {json, memoid, buyorderid, price}
            Account a = s.player(req);
            Order o = of(s).orders.get(req.optString("2"));
            if (o == null || !o.kind.equals("ecoin") || !o.player.equals(a.playerId))
                return status(67009);
            if (o.state.equals("consumed"))
                return status(67018);
            JSONObject paid = of(s).pay(a, o.price).put("1", req.optString("1"));
            if (paid.getString("errMsg").equals("0000"))
                o.state = "consumed";
            return paid;
        });
    }

    synchronized JSONObject pay(Account a, int price) throws JSONException {
        int balance = ecoin.getOrDefault(a.playerId, 0);
        if (balance < price)
            return status(0).put("errMsg", "1001").put("0", balance);
        ecoin.put(a.playerId, balance - price);
        return status(0).put("errMsg", "0000").put("0", balance - price);
    }

    // 50: {signature, originalJson, ujOrderId, userId, productId}
    static JSONObject verify(JSONObject req, State s) throws Exception {
        Account a = s.player(req);
        JSONObject purchase = new JSONObject(req.optString("1"));
        String gid = purchase.optString("orderId");
        if (req.optString("0").isEmpty())
            return status(67017);
        BillingCommands b = of(s);
        Order o = b.byGoogleOrder(gid);
        if (o == null)
            o = req.optString("2").isEmpty() ? b.orders.values().stream().filter(x -> x.kind.equals("google") && x.state.equals("created")
                    && x.player.equals(a.playerId) && x.sku.equals(sku(purchase)))
                    .max(Comparator.comparingInt(x -> Integer.parseInt(x.id.substring(2)))).orElse(null) : b.orders.get(req.optString("2"));
        if (o == null || !o.player.equals(a.playerId) || !o.sku.equals(sku(purchase)))
            return status(67009);
        if (o.state.equals("consumed"))
            return status(67018).put("0", o.id);
        o.state = "verified";
        o.googleOrderId = gid;
        o.token = purchase.optString("purchaseToken");
        return status(0).put("0", o.id).put("1", "verified").put("2", o.token).put("3", 0);
    }

    // 51: {originalJson, ujOrderId, playCode, userId, productId, signature}
    static JSONObject consume(JSONObject req, State s) throws Exception {
        Account a = s.player(req);
        JSONObject purchase = new JSONObject(req.optString("0"));
        Order o = of(s).byGoogleOrder(purchase.optString("orderId"));
        int status = o == null || !o.player.equals(a.playerId) ? 67009 : o.state.equals("consumed") ? 67018
                : req.optString("2").equals("0") || req.optString("2").equals("8") ? 0 : 67014;
        if (status == 0)
            o.state = "consumed";
        return status(status).put("0", o == null ? "" : o.id).put("1", purchase.optString("purchaseToken"))
                .put("2", req.optString("5")).put("3", purchase.optString("orderId")).put("4", status == 0 ? 1 : 0);
    }
}
