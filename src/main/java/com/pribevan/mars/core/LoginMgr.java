/*
 * Keeps the login state in memory, keeps the account ids in MarsPrefs, and turns sign-in requests
 * into MarsNetworkAgent messages. LoginBySNS records in bindMode whether a platform sign-in should
 * bind, then asks that platform to log in. When the token returns, the comma-separated fields
 * become either a bind request or a platform login. LoginByHashAccountId reuses the stored device,
 * account and player ids. Bound platforms are kept as one JSON object in prefs, keyed by BindKey
 * per platform type.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's login: state, ids and tokens from the server, the bound platforms, and the action
 * that waits for the next login. Ids and tokens are kept in MarsPrefs (and, with
 * MarsDefine.USE_SYSTEM_DATA, the "Sys" copies in SystemData).
 */
public class LoginMgr {
    public enum LoginState { NOT_LOGIN, LOGIN_SUCCESS, DUPLICATE, DIRTY }

    /**
     * A single pending step. LoginByHashAccountId resets it to ACTION_NONE when no account is
     * stored.
     */
    public enum ActionAfterLogin {
        ACTION_NONE,
        ACTION_BINDFACEBOOK, ACTION_UNBINDFACEBOOK, ACTION_BINDGOOGLE, ACTION_UNBINDGOOGLE,
        ACTION_BINDDMM, ACTION_UNBINDDMM, ACTION_BINDAPPLE, ACTION_UNBINDAPPLE,
        ACTION_BINDTWITTER, ACTION_UNBINDTWITTER,
        ACTION_MODIFY_MOBILEMAIL_PASSWORD, ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD, ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE, ACTION_VERIFY_EMAIL, ACTION_MOJOY_VERIFY_EMAIL,
        ACTION_OPEN_CUSTOM_SERVICE, ACTION_OPEN_NEWS, ACTION_OPEN_FAQ, ACTION_RESETACCOUNT
    }

    /**
     * Cleared by SetPlayerID whenever the stored player id changes.
     */
    public static String Nickname = "";
    public static boolean ShowSuccessFrame = false;
    public static boolean DoScreenshot = false;

    private static LoginMgr instance = null;

    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;
    public String GetIsBindResult = "";
    public String GetIsBindPlatform = "";

    private boolean loginUI = false;
    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.ACTION_NONE;
    private int bindMode = -1;
    private String accessToken = "";
    private String loginSession = "";
    private String passKey = "";
    private String oneClickPassword = "";

    public static LoginMgr Instance() {
        if (instance == null)
            instance = new LoginMgr();
        return instance;
    }

    public LoginState GetLoginState() { return CurrentLoginState; }
    public boolean CheckLoginState() { return CurrentLoginState == LoginState.LOGIN_SUCCESS; }

    // true while the SDK's own login screens drive the login
    public boolean IsLoginUI() { return loginUI; }
    public void SetIsUJLoginUI(boolean loginUI) { this.loginUI = loginUI; }

    public ActionAfterLogin GetActionAfterLogin() { return actionAfterLogin; }
    public void SetActionAfterLogin(ActionAfterLogin action) { actionAfterLogin = action; }

    // platform type of a pending bind, -1 when the next SNS sign-in is a login
    public int GetBindMode() { return bindMode; }
    public void SetBindMode(int mode) { bindMode = mode; }

    public String GetAccessToken() { return accessToken; }
    public void SetAccessToken(String v) { accessToken = v; }
    public String GetLoginSession() { return loginSession; }
    public void SetLoginSession(String v) { loginSession = v; }
    public String GetPassKey() { return passKey; }
    public void SetPassKey(String v) { passKey = v; }
    public String GetOneClickPassword() { return oneClickPassword; }
    public void SetOneClickPassword(String v) { oneClickPassword = v; }

    /**
     * Missing keys read as "", so the getters below return "" rather than null for unset values.
     */
    private static String get(String key) { return MarsPrefs.Instance().getString(key, ""); }
    private static void set(String key, String value) { MarsPrefs.Instance().setString(key, value); }
    /**
     * Without MarsDefine.USE_SYSTEM_DATA this does nothing; the plain MarsPrefs value is written
     * separately by set.
     */
    private static void setSys(String key, String value) {
        if (MarsDefine.USE_SYSTEM_DATA)
            SystemData.Instance().set("SYS_" + key, value);
    }

    public String GetPlayerID() { return get("PlayerID"); }
    // another player's login drops the nickname of the one before
    public void SetPlayerID(String v) { if (!v.equals(GetPlayerID())) Nickname = ""; set("PlayerID", v); }
    public String GetAccountID() { return get("AccountID"); }
    public void SetAccountID(String v) { set("AccountID", v); }
    // the device session that the hashed-account login presents
    public String GetDeviceID() { return get("DeviceID"); }
    public void SetDeviceID(String v) { set("DeviceID", v); }
    public String GetPasswordVersion() { return get("PasswordVersion"); }
    public void SetPasswordVersion(String v) { set("PasswordVersion", v); }
    public void SetSysPasswordVersion(String v) { setSys("PasswordVersion", v); }

    /**
     * Only the exact string "1" counts; "0", "" or anything else reads as false.
     */
    public boolean IsNewAccount() { return get("IsNewAccount").equals("1"); }
    public void SetIsNewAccount(String v) { set("IsNewAccount", v); }

    /**
     * An unset or non-numeric value makes parseInt throw, and 0 is returned instead.
     */
    public int GetLastLoginPlatformType() {
        try {
            return Integer.parseInt(get("LastLoginPlatformType"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public void SetLastLoginPlatformType(int type) { set("LastLoginPlatformType", Integer.toString(type)); }

    /**
     * All three ids must be non-empty; if any is empty, LoginByHashAccountId sends nothing.
     */
    public boolean HasInfoForLogin() {
        return !GetPlayerID().equals("") && !GetAccountID().equals("") && !GetDeviceID().equals("");
    }

    // bound platforms: key per platform type -> platform uid
    public static String BindKey(int platformType) {
        // Types without a case fall back to "_SNS<type>_", e.g. 9 gives "_SNS9_". Types 1 and 16
        // get different keys although both display as Facebook.
        switch (platformType) {
            case 1: return "_FACEBOOK_";
            case 3: return "_GOOGLE_";
            case 6: return "_TWITTER_";
            case 16: return "_PRIBEVAN_FACEBOOK_";
            case 22: return "_DMM_";
            case 23: return "_APPLE_";
            default: return "_SNS" + platformType + "_";
        }
    }

    public JSONObject GetBindPlatformList() {
        try {
            // An empty pref is parsed as "{}", and corrupt JSON also yields an empty object, so
            // callers never get null or an exception.
            return new JSONObject(get("BindPlatformList").equals("") ? "{}" : get("BindPlatformList"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
    public void SetBindPlatformList(JSONObject list) { set("BindPlatformList", list.toString()); }
    public void SetSysBindPlatformList(JSONObject list) { setSys("BindPlatformList", list.toString()); }
    /**
     * Counts every key in the stored object, including keys that BindKey would not produce.
     */
    public boolean IsBindAnyPlatform() { return GetBindPlatformList().length() > 0; }
    public boolean IsBindPlatform(int platformType) { return GetBindPlatformList().has(BindKey(platformType)); }

    public String getPlatformDisplayName(int platformType) {
        // Types 1 and 16 share a name; any unlisted type, including the 0 fallback of
        // GetLastLoginPlatformType, shows as "Guest".
        switch (platformType) {
            case 1: case 16: return "Facebook";
            case 3: return "Google";
            case 6: return "Twitter";
            case 22: return "DMM";
            case 23: return "Apple";
            default: return "Guest";
        }
    }

    private static int send(int protocolId, String[] params) {
        return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocolId, params);
    }

    /**
     * Logs in again as the stored account (server cmd 44); the reply sets the session and
     * passkey and runs the action queued before it.
     */
    public void LoginByHashAccountId() {
        if (!HasInfoForLogin()) {
            UjLog.LogWarn("LoginByHashAccountId: no stored account");
            // The queued action is dropped too, so it cannot fire after some later login.
            SetActionAfterLogin(ActionAfterLogin.ACTION_NONE);
            return;
        }
        // Sends the four stored values in this order: device, account, player, password version.
        send(MarsNetworkAgent.PROTOCOL_LOGIN_SESSION, new String[]{GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion()});
    }

    public void LoginByHashAccountId(boolean newAccount) {
        // Stored before sending, so IsNewAccount reflects the flag from this call onward.
        SetIsNewAccount(newAccount ? "1" : "0");
        LoginByHashAccountId();
    }

    // SNS sign-in through the platform the game initialised; its result comes back through
    // RequestDispatcherSns
    public void LoginBySNS(int platformType, boolean bind) {
        BasePlatform platform = PlatformMgr.Instance().GetPlatform(platformType);
        // Returns without touching bindMode, so any earlier pending bind stays as it was.
        if (platform == null) {
            UjLog.LogWarn("LoginBySNS: platform " + platformType + " not initialized");
            return;
        }
        // Must be set before platform.Login, because RequestDispatcherSns chooses between bind and
        // login from this value when the token comes back.
        bindMode = bind ? platformType : -1;
        platform.Login((Object[]) new String[0]);
    }

    public void LoginByFacebook() { LoginBySNS(1, false); }
    public void LoginByPribevanFacebook() { LoginBySNS(16, false); }
    public void LoginByGooglePlay() { LoginBySNS(3, false); }
    public void LoginByTwitter() { LoginBySNS(6, false); }
    public void LoginByApple() { LoginBySNS(23, false); }

    public void BindByFacebook() { LoginBySNS(1, true); }
    public void BindByPribevanFacebook() { LoginBySNS(16, true); }
    public void BindByGooglePlay() { LoginBySNS(3, true); }
    public void BindByTwitter() { LoginBySNS(6, true); }
    public void BindByApple() { LoginBySNS(23, true); }

    /**
     * Binds the platform account to the logged-in player: {platformType, choice, token fields...}
     * (choice is one of MarsNetworkAgent.BIND_*).
     */
    public void BindBySNS(int platformType, int choice, String[] data) {
        // Layout: type at index 0, choice at index 1, then data from index 2. Type 3, choice c and
        // data {t} give {"3", c, t}.
        String[] params = new String[data.length + 2];
        params[0] = Integer.toString(platformType);
        params[1] = Integer.toString(choice);
        System.arraycopy(data, 0, params, 2, data.length);
        send(MarsNetworkAgent.PROTOCOL_REQUEST_BINDPLATFORM, params);
    }

    // {platform type, platform account}
    public void UnBindSNS(int platformType, String account) {
        // A null account is sent as "", which is what the UnBind shortcuts rely on.
        send(MarsNetworkAgent.PROTOCOL_REQUEST_UNBINDPLATFORM, new String[]{Integer.toString(platformType), account == null ? "" : account});
    }

    public void UnBindFacebook() { UnBindSNS(1, null); }
    public void UnBindGooglePlay() { UnBindSNS(3, null); }
    public void UnBindTwitter() { UnBindSNS(6, null); }
    public void UnBindApple() { UnBindSNS(23, null); }

    public void RequestResetAccount() {
        send(MarsNetworkAgent.PROTOCOL_RESET_ACCOUNT, new String[0]);
    }

    /**
     * A platform's sign-in result ("token[,secret|id,name,...]"): binds it while a bind is
     * pending, else logs in with it.
     */
    public void RequestDispatcherSns(int platformType, String token) {
        // Limit -1 keeps trailing empty fields: "abc,," gives {"abc","",""}, not {"abc"}.
        String[] fields = token.split(",", -1);
        // While a bind is pending, the fields go to BindBySNS with BIND_NO_REPLACE and no login is
        // sent.
        if (bindMode != -1) {
            BindBySNS(platformType, MarsNetworkAgent.BIND_NO_REPLACE, fields);
            return;
        }
        // Login params are the platform type followed by the fields; type 1 with "tok" gives
        // {"1","tok"}.
        String[] params = new String[fields.length + 1];
        params[0] = Integer.toString(platformType);
        System.arraycopy(fields, 0, params, 1, fields.length);
        send(MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM, params);
    }
}
