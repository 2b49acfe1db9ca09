/*
 * Bridges game calls to the SDK's messaging, views and web API, and routes replies back to game
 * code. Purchase, web page and billing helpers each build a positional string array from their
 * arguments plus the device brand and model, and send it to the Mars agent as message 15; order
 * list requests go as message 12 after a completeness check. Panel openers only ask the view
 * manager to show a fixed view id. Replies arrive through DoMessageProcess, which looks up a
 * reflected handler by port string and runs it on the shared singleton. The handler forwards to
 * the static Callback, so game code must set Callback before replies arrive, or they are only
 * logged.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.core.net.NetworkRequestManager;
import com.pribevan.mars.net.account.cast.GetIsBindRequest;
import com.pribevan.mars.net.account.cast.GetNicknameRequest;
import com.pribevan.mars.net.account.cast.SessionLoginRequest;
import com.pribevan.mars.net.account.cast.SetNicknameRequest;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PribevanPlatform extends BasePlatform {
    /**
     * Created by the first Instance() call; the constructor is also public, so other instances can
     * exist, but message dispatch always runs on this one.
     */
    private static PribevanPlatform instance = null;

    public static final int OptionAutoOpenURL = 0x0;
    public static final int OptionPassURL = 0x1;

    /**
     * Shared by every instance and null until game code assigns it; while it is null the order
     * list handler logs errors and drops the reply.
     */
    public static MessageProcess Callback = null;

    /**
     * Return values of RequestUJOrderList: 1 when the character fields are only partly filled, 2
     * when the messenger's send returns -1, and 0 otherwise.
     */
    public static final int STATUS_PRIBEVAN_PLATFORM_SUCCESS = 0;
    public static final int STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA = 1;
    public static final int STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR = 2;
    /**
     * Maps a port string to the public handler method that DoMessageProcess invokes; it is filled
     * once in the constructor.
     */
    private Map<String, Method> messageHandlers;
    /**
     * Port key for order list count replies, read when the constructor registers the handler, so
     * assigning a new value later does not move that registration.
     */
    public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST = "1";

    /**
     * Request ids accepted by RequestWebApi; buildRequest turns each into its request class and
     * throws IllegalArgumentException for any other id.
     */
    public static final int WEB_API_GET_IS_BIND = 0;
    public static final int WEB_API_GET_NICKNAME = 1;
    public static final int WEB_API_SET_NICKNAME = 2;
    public static final int WEB_API_SESSION_LOGIN = 3;
    /**
     * Built on the first RequestWebApi call from the web_api_url string resource and reused after
     * that, so the URL is read only once.
     */
    private static NetworkRequestManager webApi = null;

    public static PribevanPlatform Instance() {
        if (instance == null)
            instance = new PribevanPlatform();

        return instance;
    }

    public static void CloseAllPanell() {
        ViewManager.getInstance().ChangeStep(0, null);
    }

    /**
     * Sends ten fields in this order: amount, brand_model, id, converted SDK language, an empty
     * field, "3", order id, "0", partner id, server id; only position tells the fields apart, so
     * reordering changes what is sent.
     */
    public static void DoPurchase(String uj_id, String order_id, String add_money, String partner_id, String server_id) {
        // Brand X and model Y give "X_Y"; the same string is built in each helper below.
        String product_version = Build.BRAND + "_" + Build.MODEL;
        String game_language = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {add_money, product_version, uj_id, game_language, "", "3", order_id, "0", partner_id, server_id});

    }

    /**
     * Same ten fields as DoPurchase, with the country code appended as an eleventh.
     */
    public static void DoPurchaseWithCountryCode(String uj_id, String order_id, String add_money, String partner_id, String server_id, String country_code) {
        String product_version = Build.BRAND + "_" + Build.MODEL;
        String game_language = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {add_money, product_version, uj_id, game_language, "", "3", order_id, "0", partner_id, server_id, country_code});
    }

    public static void OpenCreateUJAccountPanel() {
        ViewManager.getInstance().ShowView(101);
    }

    public static void OpenDevLoginPanel() {
        ViewManager.getInstance().ShowView(108);
    }

    public static void OpenFirstLoginPanel() {
        ViewManager.getInstance().ShowView(109);
    }

    public static void OpenForgotWebview() {
        ViewManager.getInstance().ShowView(104);
    }

    public static void OpenGetBackPanel() {
        ViewManager.getInstance().ShowView(1);
    }

    public static void OpenLoginUJAccountPanel() {
        ViewManager.getInstance().ShowView(102);
    }

    public static void OpenModifyUJPasswordPanel() {
        ViewManager.getInstance().ShowView(105);
    }

    /**
     * A partial set returns 1 without sending, while three empty strings count as complete and are
     * sent as they are. Example: ("p", "", "s") returns 1; ("", "", "") is sent and returns 0
     * unless send reports -1.
     */
    public static int RequestUJOrderList(String purpose, String uj_id, String server_id) {
        if (!isInfoComplete(purpose, uj_id, server_id)) {
            return STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA;
        }
        UjLog.LogDebug("RequestUJOrderList");
        if (AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 12, new String[] {purpose, uj_id, server_id}) == -1)
            return STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR;

        return STATUS_PRIBEVAN_PLATFORM_SUCCESS;
    }

    /**
     * open UJ webPage
     * @param strPurpose
     * @param strPartnerID
     * @param strServerID
     * @param strUJID
     */
    public static void StartUJWeb(String strPurpose, String strPartnerID, String strServerID, String strUJID){
        // Delegates with an empty language, so the SDK language is used, an empty VIP level, and
        // the UJ id moved to the last argument.
        StartUJWeb(strPurpose,strPartnerID,strServerID,"","",strUJID);
    }

    /**
     * open UJ webPage
     * @param strPurpose
     * @param strPartnerID
     * @param strServerID
     * @param strLanguage empty means the SDK language
     * @param strVipLevel
     */
    public static void StartUJWeb(String strPurpose, String strPartnerID, String strServerID, String strLanguage, String strVipLevel){
        // Delegates with an empty UJ id.
        StartUJWeb(strPurpose,strPartnerID,strServerID,strLanguage,strVipLevel,"");
    }

    /**
     * open UJ webPage
     * @param strPurpose
     * @param strPartnerID
     * @param strServerID
     * @param strLanguage empty means the SDK language
     * @param strVipLevel
     * @param strUJID
     */
    public static void StartUJWeb(String strPurpose, String strPartnerID, String strServerID, String strLanguage,
                                  String strVipLevel, String strUJID) {
        String product_version = "";
        String game_language = "";
        String game_version = "0";

        // Eight fields go out in order: purpose, brand_model, partner id, language, VIP level,
        // server id, UJ id, and a game version fixed at "0".
        product_version = Build.BRAND + "_" + Build.MODEL;

        // A null or empty language falls back to the SDK language run through
        // LanguageCodeConverter; any other value is sent unchanged.
        if(strLanguage == null || strLanguage.equals(""))
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());

        game_language = strLanguage;

        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {
                strPurpose, product_version, strPartnerID, game_language, strVipLevel, strServerID, strUJID, game_version
        });
    }

    /**
     * open UJ webPage
     * @param strPurpose
     * @param strPartnerID
     * @param strServerID
     * @param strLanguage empty means the SDK language
     * @param strVipLevel
     * @param strUJID
     * @param iGameVersion
     * @param strCountryCode
     */
    public static void StartUJWebExtend(String strPurpose, String strPartnerID, String strServerID, String strLanguage,
                                        String strVipLevel, String strUJID, int iGameVersion, String strCountryCode) {
        String product_version = "";
        String game_language = "";
        String game_id = "";
        String ad_id = "";

        product_version = Build.BRAND + "_" + Build.MODEL;

        if(strLanguage == null || strLanguage.equals(""))
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());

        game_language = strLanguage;

        // Eleven fields: the eight of StartUJWeb with the game version taken from iGameVersion as
        // text (5 becomes "5"), then an empty game id, an empty ad id and the country code.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {
                strPurpose, product_version, strPartnerID, game_language, strVipLevel, strServerID, strUJID, "" + iGameVersion, game_id, ad_id, strCountryCode
        });
    }

    public static void StartUJWebWithCountryCode(String strPurpose, String strPartnerID, String strServerID,
                                                 String strLanguage, String strVipLevel, String strUJID, String strCountryCode){
        String product_version = "";
        String game_language = "";
        String game_version = "0";
        String game_id = "";
        String ad_id = "";

        product_version = Build.BRAND + "_" + Build.MODEL;
        if(strLanguage == null || strLanguage.equals(""))
            strLanguage = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
        game_language = strLanguage;

        // Same eleven-field layout as StartUJWebExtend, but with the game version fixed at "0".
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {
                strPurpose, product_version, strPartnerID, game_language, strVipLevel, strServerID, strUJID, game_version, game_id, ad_id, strCountryCode
        });
    }

    public static void StartWebBilling(String uj_id, String server_id, String add_money, String partner_id) {
        String product_version = "";

        product_version = Build.BRAND + "_" + Build.MODEL;

        // Seven fields in an order unlike the purchase helpers: id, brand_model, server id,
        // amount, partner id, "3", and an empty last field.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 15, new String[] {uj_id, product_version, server_id, add_money, partner_id, "3", ""});
    }

    /**
     * Sends a web API (GameSession) call to the setting "web_api_url": WEB_API_GET_IS_BIND
     * {playerId} (result in LoginMgr.GetIsBindResult/GetIsBindPlatform), WEB_API_GET_NICKNAME
     * {playerId} (LoginMgr.Nickname), WEB_API_SET_NICKNAME {playerId, nickname},
     * WEB_API_SESSION_LOGIN {login session}. Returns the request id, or -1.
     */
    public static int RequestWebApi(int api, String[] params) {
        // The anonymous manager is created only on the first call; the api id and params then go
        // straight to sendRequest, which gets its request object from buildRequest.
        if (webApi == null)
            webApi = new NetworkRequestManager(UjTools.GetStringResource("web_api_url")) {
                @Override
                public NetRequest buildRequest(int id) {
                    switch (id) {
                        // Each request class is built with the same argument 1002; a new WEB_API
                        // constant needs its own case here, or it fails with
                        // IllegalArgumentException.
                        case WEB_API_GET_IS_BIND: return new GetIsBindRequest(1002);
                        case WEB_API_GET_NICKNAME: return new GetNicknameRequest(1002);
                        case WEB_API_SET_NICKNAME: return new SetNicknameRequest(1002);
                        case WEB_API_SESSION_LOGIN: return new SessionLoginRequest(1002);
                    }
                    throw new IllegalArgumentException("no web API " + id);
                }

                @Override
                public NetRequest buildAdditionalRequest(int id, int flag) {
                    // The flag is ignored, so an additional request has the same class as a plain
                    // one for that id.
                    return buildRequest(id);
                }
            };
        return webApi.sendRequest(api, params);
    }

    /**
     * All three empty counts as complete; any mix of empty and filled fields fails with a warning.
     * A null argument throws NullPointerException from equals instead of returning false.
     */
    private static boolean isInfoComplete(String purpose, String uj_id, String server_id){
        if(purpose.equals("") && uj_id.equals("") && server_id.equals(""))
            return true;

        if(purpose.equals("") || uj_id.equals("") || server_id.equals("")){
            UjLog.LogWarn("miss some character info");
            return false;
        }

        return true;
    }

    /**
     * Implemented by game code and placed in Callback; both methods receive the raw reply array.
     */
    public interface MessageProcess {
        void doUJEventUJOrderListCount(String[] ar_param);

        void doUJEventRequestGold(String[] ar_param);
    }

    public PribevanPlatform() {
        // Passes 10 to the base constructor, where the Facebook variant passes 16.
        super(10);
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

        try {
            // The lookup is by name, so the handler must stay public and take a String[]. If the
            // lookup fails, the trace is printed and the map stays empty, and every later order
            // list reply fails in DoMessageProcess.
            messageHandlers.put(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("PribevanPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        UjLog.LogInfo("PribevanPlatform : do login");
        return true;
    }

    /**
     * An unknown port makes get return null and invoke throw NullPointerException. That exception,
     * and any exception the handler throws (wrapped as InvocationTargetException), is caught and
     * only printed, so a bad reply never reaches the caller.
     */
    public void DoMessageProcess(String port, String[] parm) {
        try {
            Method m = null;
            // Wraps the array as one argument, so reflection passes it as the single String[]
            // parameter instead of spreading its elements as separate arguments.
            Object[] params = { parm }; // here your parameters
            m = messageHandlers.get(port);
            // Runs on the singleton rather than on this, so a handler sees the state of the object
            // that Instance() returns.
            m.invoke(PribevanPlatform.Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reply to the count event first, then parses param[0] as the count: "3" also fires
     * doUJEventRequestGold, while "0" or a negative number fires only the count event. A
     * non-numeric first field throws NumberFormatException after the first callback has already
     * run.
     */
    public void MsgProcessUJOrderListCount(String[] param) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doEventRequestGold");
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventUJOrderListCount");
        }
        else {
            Callback.doUJEventUJOrderListCount(param);

            int count = Integer.parseInt(param[0]);

            if (count > 0)
                Callback.doUJEventRequestGold(param);
        }
    }
}
