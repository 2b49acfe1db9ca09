// Stand-in game-server commands for phone, mail and MoJoy-mail verification (protocols 25-29, 80-85, 112-114).
package com.pribevan.mars.stub;

import com.pribevan.mars.TelephoneVerify.PhoneNumberRules;
import com.pribevan.mars.TelephoneVerify.TelephoneVerifyDefine;
import com.pribevan.mars.mail.MailVerifyDefine;
import com.pribevan.mars.stub.MarsAgentServer.Account;
import com.pribevan.mars.stub.MarsAgentServer.State;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps per player and kind (phone, mail, mojoy) the bound number or address, the one live code
 * with its expiry, the failures and the daily lock (after the limit the SDK counts down from).
 * Codes are "sent" into an outbox (target -> message text) that tests read.
 */
public class VerifyCommands {
    public static final int CODE_LIFETIME = 300, PASS_TIME = 600;
    private static final SecureRandom random = new SecureRandom();

    static class Verification {
        String bound = "", target = "", code = "", prefix = "";
        long codeExpiry, lockUntil, passUntil;
        int failCount, failHistory;
        boolean passCheck;

        long now() {
            long now = System.currentTimeMillis() / 1000;
            if (lockUntil != 0 && now >= lockUntil) {
                lockUntil = 0;
                failCount = 0;
            }
            return now;
        }

        long codeLeft() {
            return Math.max(0, codeExpiry - now());
        }

        boolean locked() {
            now();
            return lockUntil != 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> outbox(State s) {
        return (Map<String, String>) s.extra.computeIfAbsent("verify:outbox", k -> new ConcurrentHashMap<String, String>());
    }

    static Verification of(State s, String kind, Account a) {
        return (Verification) s.extra.computeIfAbsent("verify:" + kind + ":" + a.playerId, k -> new Verification());
    }

    /** The player who holds value bound for kind, if any. */
    static String holder(State s, String kind, String value) {
        return (String) s.extra.get("verify:bound:" + kind + ":" + value);
    }

    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", Integer.toString(status));
    }

    static JSONObject locks(JSONObject r, Verification v) throws JSONException {
        return r.put("bindFailCount", Integer.toString(v.failCount)).put("bindFailHistory", Integer.toString(v.failHistory))
                .put("dailyLock", v.locked() ? "1" : "0").put("lockForever", "0")
                .put("bindFailTime", Long.toString(v.lockUntil == 0 ? 0 : v.lockUntil - v.now()));
    }

    static JSONObject state(Verification v, String boundKey) throws JSONException {
        return locks(status(0), v).put("bind", v.bound.isEmpty() ? "0" : "1").put(boundKey, v.bound)
                .put("verifyCodeExpiryTime", Long.toString(v.codeLeft()))
                .put("passTime", Long.toString(Math.max(0, v.passUntil - v.now())));
    }

    static String newCode(Verification v, String target, boolean passCheck) {
        v.code = String.format("%06d", random.nextInt(1000000));
        v.target = target;
        v.passCheck = passCheck;
        v.codeExpiry = v.now() + CODE_LIFETIME;
        return v.code;
    }

    static String smsText(String code) {
        return "Your verification code is " + code + ". It expires in " + CODE_LIFETIME / 60 + " minutes.";
    }

    static String mailText(String prefix, String code) {
        return "Enter the code " + prefix + "-" + code + " to link this address. It expires in " + CODE_LIFETIME / 60 + " minutes.";
    }

    /** A code entered for binding (or the pass check): a wrong one counts, the limit locks for the day. */
    static boolean check(Verification v, String code, int limit) {
        if (v.codeLeft() > 0 && v.code.equals(code)) {
            v.codeExpiry = 0;
            return true;
        }
        v.failCount++;
        v.failHistory++;
        if (v.failCount >= limit)
            v.lockUntil = v.now() + 86400 - v.now() % 86400;
        return false;
    }

    static JSONObject bind(State s, String kind, Verification v, Account a, String code, int limit, String boundKey) throws JSONException {
        if (v.locked())
            return locks(status(1), v);
        if (v.passCheck || !check(v, code, limit))
            return locks(status(6), v);
        v.bound = v.target;
        s.extra.put("verify:bound:" + kind + ":" + v.bound, a.playerId);
        return status(0).put(boundKey, v.bound);
    }

    /** Mail and MoJoy mail: status 3 bound, 4 locked, 2 address taken, 0 code mailed. */
    static JSONObject mailCode(State s, String kind, Account a, String mail) throws JSONException {
        Verification v = of(s, kind, a);
        if (!v.bound.isEmpty())
            return status(3);
        if (v.locked())
            return locks(status(4), v);
        if (holder(s, kind, mail) != null)
            return status(2);
        v.prefix = "" + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26));
        outbox(s).put(mail, mailText(v.prefix, newCode(v, mail, false)));
        return status(0).put("prefix", v.prefix).put("verifyCodeExpiryTime", Integer.toString(CODE_LIFETIME));
    }

    static JSONObject rules() throws JSONException {
        JSONObject lengths = new JSONObject(), revise = new JSONObject(), areas = new JSONObject();
        for (Map.Entry<Integer, List<String>> e : PhoneNumberRules.DefaultPrefixesByLength.entrySet()) {
            JSONObject prefixes = new JSONObject();
            for (int i = 0; i < e.getValue().size(); i++)
                prefixes.put(Integer.toString(i), e.getValue().get(i));
            lengths.put(Integer.toString(e.getKey()), prefixes);
        }
        lengths.put("99", new JSONObject());
        for (Map.Entry<String, String> e : PhoneNumberRules.DefaultReviseFormatList.entrySet()) {
            revise.put(e.getKey(), e.getValue());
            if (!e.getKey().endsWith("0"))
                areas.put("area" + e.getValue(), e.getKey());
        }
        return new JSONObject().put("verifyPhoneNumberRule", lengths).put("reviseFormatList", revise).put("areaCodeList", areas);
    }

    public static void register(MarsAgentServer server) {
        int phoneLimit = TelephoneVerifyDefine.MaxBindFailCount, mailLimit = MailVerifyDefine.MAX_BIND_CODE_COUNT;
        server.register(250, (req, s) -> state(of(s, "phone", s.player(req)), "boundPhoneNumber"));
        server.register(252, (req, s) -> { // {phone}: 3 bound, 1 locked, 2 number taken, 8 code live, 0 sent
            Account a = s.player(req);
            Verification v = of(s, "phone", a);
            String phone = req.getString("phone");
            if (!v.bound.isEmpty())
                return status(3);
            if (v.locked())
                return locks(status(1), v);
            if (holder(s, "phone", phone) != null)
                return status(2);
            if (v.codeLeft() > 0)
                return status(8).put("verifyCodeExpiryTime", Long.toString(v.codeLeft()));
            outbox(s).put(phone, smsText(newCode(v, phone, false)));
            return status(0).put("verifyCodeExpiryTime", Integer.toString(CODE_LIFETIME));
        });
        server.register(254, (req, s) -> {
            Account a = s.player(req);
            return bind(s, "phone", of(s, "phone", a), a, req.getString("code"), phoneLimit, "boundPhoneNumber");
        });
        server.register(256, (req, s) -> { // pass check: a code to the bound phone
            Verification v = of(s, "phone", s.player(req));
            if (v.bound.isEmpty())
                return status(7);
            if (v.codeLeft() > 0)
                return status(8).put("verifyCodeExpiryTime", Long.toString(v.codeLeft()));
            outbox(s).put(v.bound, smsText(newCode(v, v.bound, true)));
            return status(0).put("verifyCodeExpiryTime", Integer.toString(CODE_LIFETIME));
        });
        server.register(258, (req, s) -> {
            Verification v = of(s, "phone", s.player(req));
            if (!v.passCheck || !check(v, req.getString("code"), phoneLimit))
                return locks(status(6), v);
            v.passCheck = false;
            v.passUntil = v.now() + PASS_TIME;
            return status(0).put("passTime", Integer.toString(PASS_TIME));
        });
        server.register(366, (req, s) -> rules().put("language_code", req.optInt("language_code")));
        server.register(368, (req, s) -> status(0).put("mode", "stand-in").put("subtitle", req.getString("content"))
                .put("msg", smsText(newCode(new Verification(), req.getString("content"), false))));
        server.register(360, (req, s) -> state(of(s, "mail", s.player(req)), "bindMail"));
        server.register(121, (req, s) -> mailCode(s, "mail", s.player(req), req.getString("mail")));
        server.register(364, (req, s) -> {
            Account a = s.player(req);
            return bind(s, "mail", of(s, "mail", a), a, req.getString("code"), mailLimit, "bindMail");
        });
        server.register(370, (req, s) -> {
            s.player(req);
            String kind = req.getString("type").equals("2") ? "MoJoy mail" : "Mail";
            return status(0).put("mode", "stand-in").put("subtitle", kind + " verification code")
                    .put("msg", mailText("AB", newCode(new Verification(), "", false)));
        });
        server.register(424, (req, s) -> state(of(s, "mojoy", s.player(req)), "bindMail"));
        server.register(426, (req, s) -> mailCode(s, "mojoy", s.player(req), req.getString("mail")));
        server.register(428, (req, s) -> {
            Account a = s.player(req);
            return bind(s, "mojoy", of(s, "mojoy", a), a, req.getString("code"), mailLimit, "bindMail");
        });
    }
}
