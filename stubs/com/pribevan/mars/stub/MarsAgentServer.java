// Stand-in for the SDK's game server ("MarsAgent"): a loopback HTTP server that answers from in-memory state.
package com.pribevan.mars.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Takes the SDK's form POST ("p" = URL-encoded JSON command), runs the Command registered for its
 * "cmd" and answers {"SVRCB":{"0":{"reply":..., ...}}}; reply 56 is an error ("0" error id, "1"
 * detail). A Command's entry gets "reply" = cmd + 1 unless it sets its own.
 *
 * Protocol id (MarsNetworkAgent.PROTOCOL_*) -> server cmd -> reply. Ids whose pair the SDK's own
 * classes fix:
 *   9 hashed login 44->47, 14 modify password 70->71, 18 unbind 38->39, 35 SMS 109->110,
 *   mail code (RequestMailVerifyCode) 121->122, web-API session login 48->49 (and the web API's
 *   getIsBind 50, getNickname 52, setNickname 54, their form field signedRequest checked).
 * Every other id X uses cmd 200 + 2*X and reply cmd + 1, e.g. 0 settings 200, 1 quick login 202,
 * 2 one-click 204, 3 one-click V2 206, 4 player id 208, 5 SNS 210, 6 log 212, 7 bind SNS 214,
 * 8 SNS V2 216, 10..13 billing 220..226, 16 nickname 232, 25..30 phone/DSS 250..260,
 * 34/36 SMS login 268/272, 37/38 Play Pass 274/276, 39/40 user rule 278/280, 41..44 OneStore
 * 282..288, 50..55 billing client 300..310, 70 goods 340, 80..85 mail/phone 360..370,
 * 101..105 mobile mail / order 402..410, 110 PGS 420, 111 reset 422, 112..118 MoJoy/EroLabs
 * 424..436, 999 game extras 2198.
 *
 * Each area registers its commands in its own class (AccountCommands, ...) with one line in the
 * constructor below; they share State.
 */
public class MarsAgentServer {
    public interface Command {
        JSONObject run(JSONObject request, State state) throws Exception;
    }

    /** A request the server turns down: reply 56 with error id and detail. */
    public static class Refusal extends Exception {
        final int errorId;

        public Refusal(int errorId, String detail) {
            super(detail);
            this.errorId = errorId;
        }
    }

    public static class Account {
        public String accountId, playerId, password, deviceSession;
        public int pwdVersion = 1;
        public boolean loggedInBefore;
        public String agreedRuleVersion = "";
        public final JSONObject bindings = new JSONObject();
    }

    /** Everything the server keeps; the areas' commands share it. */
    public static class State {
        public final Map<String, Account> accountsByPlayer = new ConcurrentHashMap<>();
        public final Map<String, Account> accountsByDevice = new ConcurrentHashMap<>();
        public final Map<String, Account> accountsBySns = new ConcurrentHashMap<>();
        public final Map<String, Account> sessions = new ConcurrentHashMap<>();
        public final Map<String, String> pgsLinks = new ConcurrentHashMap<>();
        public final Map<String, String> settings = new ConcurrentHashMap<>();
        public final List<String> logs = new ArrayList<>();
        public final Map<String, Object> extra = new ConcurrentHashMap<>(); // other areas' data
        public String ruleVersion = "1";
        private int nextPlayer = 100001;

        public synchronized Account newAccount() {
            Account a = new Account();
            a.playerId = Integer.toString(nextPlayer++);
            a.accountId = "A" + a.playerId;
            a.password = token().substring(0, 8);
            a.deviceSession = token();
            accountsByPlayer.put(a.playerId, a);
            return a;
        }

        /** The account whose login session the request carries; error 17 when there is none. */
        public Account player(JSONObject request) throws Refusal {
            Account a = sessions.get(request.optString("session"));
            if (a == null)
                throw new Refusal(17, "illegal session");
            return a;
        }

        public static String token() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    public final State state = new State();
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private HttpServer http;

    public MarsAgentServer() {
        AccountCommands.register(this);
        BillingCommands.register(this);
        VerifyCommands.register(this);
        AccountManagementCommands.register(this);
    }

    public void register(int cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Listens on 127.0.0.1:port (0 = any free port); /siwa is the Sign in with Apple page (AppleSignInPage). */
    public MarsAgentServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.createContext("/siwa", AppleSignInPage::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    JSONObject answer(String body) throws JSONException {
        JSONObject entry;
        int cmd = -1;
        try {
            Map<String, String> fields = form(body); // the web API sends signedRequest, the agent "p"
            JSONObject request = fields.containsKey("signedRequest")
                    ? AccountManagementCommands.openSignedRequest(fields.get("signedRequest")) : new JSONObject(fields.get("p"));
            cmd = request.getInt("cmd");
            Command command = commands.get(cmd);
            if (command == null)
                throw new Refusal(21, "unknown cmd " + cmd);
            entry = command.run(request, state);
            if (!entry.has("reply"))
                entry.put("reply", cmd + 1);
        } catch (Refusal r) {
            entry = new JSONObject().put("reply", 56).put("0", Integer.toString(r.errorId)).put("1", r.getMessage());
        } catch (Exception e) {
            entry = new JSONObject().put("reply", 56).put("0", "21").put("1", "cmd " + cmd + ": " + e);
        }
        return new JSONObject().put("SVRCB", new JSONObject().put("0", entry));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            out = answer(body.toString(StandardCharsets.UTF_8.name())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
