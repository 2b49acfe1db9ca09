// Stand-in game-server commands for settings, login, password change, user rule, log upload, DSS key, PGS sync and game extras.
package com.pribevan.mars.stub;

import com.pribevan.mars.stub.MarsAgentServer.Account;
import com.pribevan.mars.stub.MarsAgentServer.Refusal;
import com.pribevan.mars.stub.MarsAgentServer.State;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account replies: "status" 0 and "0" account id, "1" player id, "2" device session, "3" password
 * version, "4" password (new accounts); a wrong password is status 41004 with platformErrorCode 2,
 * an unknown player id status 71004.
 */
public class AccountCommands {
    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", Integer.toString(status));
    }

    static JSONObject account(Account a, boolean withPassword) throws JSONException {
        JSONObject r = status(0).put("0", a.accountId).put("1", a.playerId).put("2", a.deviceSession)
                .put("3", Integer.toString(a.pwdVersion));
        return withPassword ? r.put("4", a.password) : r;
    }

    public static void register(MarsAgentServer server) {
        server.register(200, (req, s) -> status(0).put("setting_version", Integer.toString(s.settings.hashCode()))
                .put("settings", new JSONObject(s.settings)));
        server.register(202, (req, s) -> account(s.newAccount(), true));
        server.register(204, AccountCommands::oneClick);
        server.register(206, AccountCommands::oneClick);
        server.register(208, (req, s) -> {
            Account a = s.accountsByPlayer.get(req.optString("playerId"));
            if (a == null)
                return status(71004);
            if (!a.password.equals(req.optString("password")))
                return status(41004).put("platformErrorCode", "2");
            return account(a, false);
        });
        server.register(210, AccountCommands::snsLogin);
        server.register(216, AccountCommands::snsLogin);
        server.register(44, AccountCommands::hashedLogin);
        server.register(70, (req, s) -> { // modify password: {password, confirmPassword}
            Account a = s.player(req);
            a.password = req.getString("password");
            a.pwdVersion++;
            return status(0).put("password", a.password).put("pwd_version", Integer.toString(a.pwdVersion));
        });
        server.register(38, (req, s) -> { // unbind, data "<platform type>,<platform account>"; no "5" when none stay bound
            Account a = s.player(req);
            int platform = Integer.parseInt(req.getString("data").split(",")[0]);
            if (a.bindings.remove(bindKey(platform)) == null)
                return status(36010);
            s.accountsBySns.entrySet().removeIf(e -> e.getValue() == a && e.getKey().startsWith(platform + ":"));
            return status(0).put("0", a.accountId).put("1", a.playerId).put("2", platform).put("3", 0)
                    .put("5", a.bindings.length() > 0 ? a.bindings.toString() : null);
        });
        server.register(278, (req, s) -> rule(s, s.accountsByPlayer.get(req.optString("playerId"))));
        server.register(280, (req, s) -> {
            Account a = s.accountsByPlayer.get(req.optString("playerId"));
            if (a == null)
                return status(71004);
            if (req.optString("version").equals(s.ruleVersion))
                a.agreedRuleVersion = s.ruleVersion;
            return rule(s, a);
        });
        server.register(212, (req, s) -> {
            s.player(req);
            synchronized (s.logs) {
                s.logs.add(req.getString("log"));
                return status(0).put("count", s.logs.size());
            }
        });
        server.register(260, (req, s) -> {
            s.player(req);
            return status(0).put("0", State.token());
        });
        server.register(420, (req, s) -> {
            String pgs = req.getString("pgs_uid");
            if (s.accountsByPlayer.containsKey(req.optString("playerId")))
                s.pgsLinks.putIfAbsent(pgs, req.getString("playerId"));
            return status(0).put("pgs_uid", pgs).put("playerId", s.pgsLinks.getOrDefault(pgs, ""));
        });
        server.register(2198, (req, s) -> {
            s.player(req);
            return status(0).put("handle", req.getInt("handle")).put("count", req.getJSONArray("data").length());
        });
    }

    static JSONObject oneClick(JSONObject req, State s) throws JSONException {
        String device = req.getString("device");
        Account a = s.accountsByDevice.get(device);
        boolean created = a == null;
        if (created) {
            a = s.newAccount();
            s.accountsByDevice.put(device, a);
        }
        return account(a, created);
    }

    static JSONObject snsLogin(JSONObject req, State s) throws JSONException {
        int platform = req.getInt("platform");
        String key = snsKey(platform, req.getString("token"));
        Account a = s.accountsBySns.get(key);
        Account current = s.accountsByPlayer.get(req.optString("playerId"));
        if (req.optInt("choice") == 2 && current != null)
            a = current; // CHOICE_NOW_ACCOUNT: the platform account moves to the current player
        boolean created = a == null;
        if (created)
            a = s.newAccount();
        s.accountsBySns.put(key, a);
        a.bindings.put(bindKey(platform), req.getString("token"));
        return account(a, created);
    }

    // The platform account that a sign-in's fields name: Facebook's profile id, Twitter's user id
    // (the "<id>-" part of its token), Google's account id; any other platform's token (Apple's).
    static String snsKey(int platform, String token) {
        String[] fields = token.split(",", -1);
        return platform + ":" + (platform == 1 || platform == 16 ? fields[1] : platform == 6 ? fields[0].split("-")[0] : fields[0]);
    }

    // as LoginMgr.BindKey
    static String bindKey(int platform) {
        switch (platform) {
            case 1: return "_FACEBOOK_";
            case 3: return "_GOOGLE_";
            case 6: return "_TWITTER_";
            case 16: return "_PRIBEVAN_FACEBOOK_";
            case 22: return "_DMM_";
            case 23: return "_APPLE_";
            default: return "_SNS" + platform + "_";
        }
    }

    static JSONObject hashedLogin(JSONObject req, State s) throws Exception {
        Account a = s.accountsByPlayer.get(req.optString("1"));
        if (a == null)
            throw new Refusal(22, "player id not found");
        if (!a.accountId.equals(req.optString("0")) || !a.deviceSession.equals(req.optString("session")))
            throw new Refusal(10, "account or device session does not match");
        if (!Integer.toString(a.pwdVersion).equals(req.optString("pwd_version")))
            throw new Refusal(32, "password changed");
        String session = State.token();
        s.sessions.values().remove(a);
        s.sessions.put(session, a);
        JSONObject r = new JSONObject().put("reply", 47).put("0", State.token()).put("1", session)
                .put("2", State.token()).put("3", a.bindings.toString()).put("5", State.token())
                .put("6", a.loggedInBefore ? "0" : "1");
        a.loggedInBefore = true;
        for (java.util.Map.Entry<String, String> link : s.pgsLinks.entrySet())
            if (link.getValue().equals(a.playerId))
                r.put("7", link.getKey());
        return r;
    }

    static JSONObject rule(State s, Account a) throws JSONException {
        return status(0).put("version", s.ruleVersion)
                .put("state", a != null && a.agreedRuleVersion.equals(s.ruleVersion) ? "1" : "0");
    }
}
