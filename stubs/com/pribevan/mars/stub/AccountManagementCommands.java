// Stand-in game-server commands for mobile-mail accounts, binding, nickname, reset, SMS login and the web API.
package com.pribevan.mars.stub;

import static com.pribevan.mars.stub.AccountCommands.account;
import static com.pribevan.mars.stub.AccountCommands.status;

import com.pribevan.mars.net.marsagent.MailErrorCode;
import com.pribevan.mars.stub.MarsAgentServer.Account;
import com.pribevan.mars.stub.MarsAgentServer.Refusal;
import com.pribevan.mars.stub.MarsAgentServer.State;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Mobile-mail replies carry "error" (a MailErrorCode) and, for a login, the account as
 * AccountCommands gives it. The SMS code "sent" to a phone number is kept in extra "smsCodes"
 * (number -> code), the password "mailed" by forgot in extra "sentMails" (address -> password).
 */
public class AccountManagementCommands {
    static final String WEB_API_SECRET = "YOUR_WEB_API_SECRET";
    static final int SMS_LIMIT = 20;
    private static final SecureRandom random = new SecureRandom();

    static class MailAccount {
        final Account account;
        String password;

        MailAccount(Account account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Map<String, T> map(State s, String name) {
        return (Map<String, T>) s.extra.computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    static JSONObject mailError(String code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    public static void register(MarsAgentServer server) {
        server.register(402, (req, s) -> { // mobile-mail login
            MailAccount m = AccountManagementCommands.<MailAccount>map(s, "mobileMail").get(req.getString("mobilemailaccount"));
            if (m == null)
                return mailError(MailErrorCode.ACCOUNT_NOT_EXIST);
            if (!m.password.equals(req.getString("mobilemailpassword")))
                return mailError(MailErrorCode.WRONG_PASSWORD);
            return account(m.account, false).put("error", MailErrorCode.SUCCESS);
        });
        server.register(404, (req, s) -> { // mobile-mail account for a new player
            Map<String, MailAccount> mails = map(s, "mobileMail");
            String mail = req.getString("mobilemailaccount");
            if (mails.containsKey(mail))
                return mailError(MailErrorCode.ACCOUNT_EXIST);
            Account a = s.newAccount();
            mails.put(mail, new MailAccount(a, req.getString("mobilemailpassword")));
            return account(a, false).put("error", MailErrorCode.SUCCESS);
        });
        server.register(406, (req, s) -> { // modify the player's mobile-mail password
            Account a = s.player(req);
            MailAccount m = AccountManagementCommands.<MailAccount>map(s, "mobileMail").get(req.getString("mobilemailaccount"));
            if (m == null || m.account != a)
                return mailError(MailErrorCode.ACCOUNT_NOT_EXIST);
            if (!m.password.equals(req.getString("mobilemailpassword")))
                return mailError(MailErrorCode.WRONG_PASSWORD);
            m.password = req.getString("newmobilemailpassword");
            a.pwdVersion++;
            return mailError(MailErrorCode.SUCCESS).put("pwd_version", Integer.toString(a.pwdVersion));
        });
        server.register(408, (req, s) -> { // forgot: mails a new password
            String mail = req.getString("mobilemailaccount");
            MailAccount m = AccountManagementCommands.<MailAccount>map(s, "mobileMail").get(mail);
            if (m == null)
                return mailError(MailErrorCode.ACCOUNT_NOT_EXIST);
            m.password = State.token().substring(0, 8);
            m.account.pwdVersion++;
            map(s, "sentMails").put(mail, m.password);
            return mailError(MailErrorCode.SUCCESS);
        });
        server.register(214, (req, s) -> { // bind a platform sign-in to the player
            Account a = s.player(req);
            int platform = req.getInt("platform");
            String key = AccountCommands.snsKey(platform, req.getString("token"));
            Account owner = s.accountsBySns.get(key);
            if (owner != null && owner != a)
                return status(36007);
            s.accountsBySns.put(key, a);
            a.bindings.put(AccountCommands.bindKey(platform), req.getString("token"));
            return status(0).put("0", a.accountId).put("1", a.playerId).put("2", Integer.toString(platform))
                    .put("5", a.bindings.toString());
        });
        server.register(232, (req, s) -> { // nickname
            Account a = s.player(req);
            String nickname = req.getString("nickname");
            if (nickname.isEmpty())
                return status(41001);
            map(s, "nicknames").put(a.playerId, nickname);
            return status(0).put("nickname", nickname);
        });
        server.register(422, (req, s) -> { // reset: the server forgets the account
            Account a = s.player(req);
            s.accountsByPlayer.remove(a.playerId);
            s.accountsByDevice.values().removeIf(v -> v == a);
            s.accountsBySns.values().removeIf(v -> v == a);
            s.sessions.values().removeIf(v -> v == a);
            AccountManagementCommands.<MailAccount>map(s, "mobileMail").values().removeIf(m -> m.account == a);
            AccountManagementCommands.<Account>map(s, "phoneAccounts").values().removeIf(v -> v == a);
            map(s, "nicknames").remove(a.playerId);
            return status(0);
        });
        server.register(268, (req, s) -> { // robot check: a session and the answer that 109 wants
            String session = State.token();
            String answer = digits(4);
            map(s, "robotChecks").put(session, new String[]{req.getString("telephoneNumber"), answer});
            return status(0).put("session", session).put("verifyCode", answer);
        });
        server.register(109, (req, s) -> { // SMS with a login code
            String phone = req.getString("telephoneNumber");
            String[] check = AccountManagementCommands.<String[]>map(s, "robotChecks").remove(req.getString("session"));
            if (check == null || !check[0].equals(phone) || !check[1].equals(req.getString("verifyCode")))
                return status(5);
            Map<String, Integer> counts = map(s, "smsCounts");
            if (counts.getOrDefault(phone, 0) >= SMS_LIMIT)
                return status(4);
            int count = counts.merge(phone, 1, Integer::sum);
            map(s, "smsCodes").put(phone, digits(6));
            return status(0).put("expiry", "300").put("messageCount", Integer.toString(count));
        });
        server.register(272, (req, s) -> { // SMS login
            String phone = req.getString("telephoneNumber");
            if (!req.getString("verifyCode").equals(map(s, "smsCodes").get(phone)))
                return status(41004).put("platformErrorCode", "5");
            map(s, "smsCodes").remove(phone);
            Map<String, Account> phones = map(s, "phoneAccounts");
            Account a = phones.get(phone);
            boolean created = a == null;
            if (created) {
                a = s.newAccount();
                phones.put(phone, a);
            }
            return account(a, created);
        });
        // web API (GameSession): login 48, getIsBind 50, getNickname 52, setNickname 54
        server.register(48, (req, s) -> {
            Account a = s.sessions.get(req.optString("session"));
            if (a == null)
                return new JSONObject().put("code", "1");
            return new JSONObject().put("code", "0").put("playerid", a.playerId)
                    .put("time", Long.toString(System.currentTimeMillis() / 1000)).put("os", 1);
        });
        server.register(50, (req, s) -> webApiPlayer(req, s, (r, a) -> r.put("isBind", a.bindings.length() > 0 ? "1" : "0")
                .put("platform", a.bindings.names() == null ? "" : a.bindings.names().join(",").replace("\"", ""))));
        server.register(52, (req, s) -> webApiPlayer(req, s, (r, a) -> r.put("nickname", map(s, "nicknames").getOrDefault(a.playerId, ""))));
        server.register(54, (req, s) -> webApiPlayer(req, s, (r, a) -> {
            map(s, "nicknames").put(a.playerId, req.getString("nickname"));
            return r.put("nickname", req.getString("nickname"));
        }));
    }

    interface PlayerReply {
        JSONObject run(JSONObject reply, Account a) throws JSONException;
    }

    static JSONObject webApiPlayer(JSONObject req, State s, PlayerReply reply) throws JSONException {
        Account a = s.accountsByPlayer.get(req.optString("playerId"));
        if (a == null)
            return new JSONObject().put("code", "1");
        return reply.run(new JSONObject().put("code", "0").put("playerId", a.playerId), a);
    }

    private static final Map<String, Integer> WEB_API_CMDS = Map.of("login", 48, "getIsBind", 50, "getNickname", 52, "setNickname", 54);

    /**
     * The command of a web API form field signedRequest ("<sig>.<url-safe base64 JSON>", sig the
     * url-safe base64 of the hex HMAC-SHA256 of the JSON part), after checking its signature.
     */
    static JSONObject openSignedRequest(String signedRequest) throws Exception {
        String[] parts = signedRequest.split("\\.", 2);
        if (parts.length < 2)
            throw new Refusal(10, "not signed");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(WEB_API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(parts[1].getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        if (!Base64.getUrlEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)).equals(parts[0]))
            throw new Refusal(10, "bad signature");
        JSONObject request = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        if (!request.has("cmd"))
            request.put("cmd", WEB_API_CMDS.getOrDefault(request.optString("method"), -1));
        return request;
    }
}
