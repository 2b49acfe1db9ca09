/*
 * Handles Google sign-in and carries sign-in and Google Play billing results back to the game.
 * Login and SignOut both start GoogleLoginProxyActivity, and its "action" extra says which to do.
 * Results come back to DoMessageProcess as message ids "1" to "14", and each id selects a
 * MessageProcess method that is invoked on the game's Callback. Initialize registers the platform
 * as type 3 with PlatformMgr. The static setters store account fields in the game store or the
 * SYS_ store.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.Intent;

import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Google sign-in (platform type 3) and Google Play billing results. Both arrive on channel "2";
 * DoMessageProcess hands each message id to its MessageProcess event.
 */
public class GooglePlatform extends BasePlatform {
    /**
     * The constructor is private, so Instance() is the only way to get one; it is created lazily
     * without locking.
     */
    private static GooglePlatform instance = null;
    public static MessageProcess Callback = null;

    /**
     * These ids are public and not final, but dispatch uses the numbers built in the constructor.
     * Reassigning one of them does not change which event a message raises.
     */
    public static String GOOGLE_LOGIN_SUCCESS_MSG = "1";
    public static String GOOGLE_LOGIN_CANCEL_MSG = "2";
    public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "3";
    public static String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG = "4";
    public static String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG = "5";
    public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "6";
    public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "7";
    public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "8";
    public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "9";
    public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";
    public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "11";
    public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "12";
    public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "13";
    public static String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO = "14";

    /** Message id -> the MessageProcess event it raises. */
    private final Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public interface MessageProcess {
        void doGoogleEventLoginSucceeded(String[] param);
        void doGoogleEventLoginCanceled(String[] param);
        void doGoogleEventInitFinished(String[] param);
        void doGoogleEventQueryInventory(String[] param);
        void doGoogleEventPurchaseUpdated(String[] param);
        void doGoogleEventPurchaseFailed(String[] param);
        void doGoogleEventPurchaseCanceled(String[] param);
        void doGoogleEventVerifyFailed(String[] param);
        void doGoogleEventPurchaseFinished(String[] param);
        void doGoogleEventUJOrderListCount(String[] param);
        void doGoogleEventRSAKeyNotMatch(String[] param);
        void doGoogleEventPlayServiceNotSupported(String[] param);
        void doGoogleEventMissGoogleAccount(String[] param);
        void doGoogleEventGppOrderInfo(String[] param);
    }

    public static GooglePlatform Instance() {
        if (instance == null)
            instance = new GooglePlatform();
        return instance;
    }

    private GooglePlatform() {
        super(3);
        // The array index is the message id, so slot 0 is null because ids start at 1. Each name
        // is appended to doGoogleEvent; id 5, for example, maps to doGoogleEventPurchaseUpdated.
        String[] events = {null, "LoginSucceeded", "LoginCanceled", "InitFinished", "QueryInventory", "PurchaseUpdated",
                "PurchaseFailed", "PurchaseCanceled", "VerifyFailed", "PurchaseFinished", "UJOrderListCount",
                "RSAKeyNotMatch", "PlayServiceNotSupported", "MissGoogleAccount", "GppOrderInfo"};
        try {
            // The order here must match the id constants above. A name with no interface method
            // stops the loop, and every later id stays unmapped.
            for (int id = 1; id < events.length; id++)
                messageHandlers.put(Integer.toString(id), MessageProcess.class.getMethod("doGoogleEvent" + events[id], String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("GooglePlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        UjLog.LogInfo("GooglePlatform : do login");
        // Returns true as soon as the proxy activity is started; the sign-in outcome arrives later
        // as a message.
        startProxy("Login");
        return true;
    }

    public void SignOut() {
        startProxy("Logout");
    }

    private static void startProxy(String action) {
        // Needs a current activity from MarsMain, because startActivity is called on it directly.
        Activity activity = MarsMain.Instance().GetActivity();
        activity.startActivity(new Intent(activity, GoogleLoginProxyActivity.class).putExtra("action", action));
    }

    /**
     * Unknown ids and a missing callback are logged separately. The looked-up interface Method is
     * invoked directly on Callback.
     */
    public void DoMessageProcess(String msgId, String[] values) {
        Method event = messageHandlers.get(msgId);
        if (event == null) {
            UjLog.LogWarn("[GooglePlatform] unknown message " + msgId);
        } else if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback " + event.getName());
        } else {
            try {
                // Reflection wraps an exception thrown inside the game's handler in
                // InvocationTargetException. It is caught and logged here, not propagated.
                event.invoke(Callback, new Object[]{values});
            } catch (Exception e) {
                UjLog.LogErr("[GooglePlatform] " + event.getName(), e);
            }
        }
    }

    // The signed-in account: the game's store, and the "SYS_" store the Sys setters write
    public static void SetGoogleAccountDisplayName(String v) { saveAccount("Google_Account_DisplayName", v); }
    public static void SetSysGoogleAccountDisplayName(String v) { saveSysAccount("Google_Account_DisplayName", v); }
    public static void SetGoogleAccountEmail(String v) { saveAccount("Google_Account_Email", v); }
    public static void SetSysGoogleAccountEmail(String v) { saveSysAccount("Google_Account_Email", v); }
    public static void SetGoogleAccountUID(String v) { saveAccount("Google_Account_UID", v); }
    public static void SetSysGoogleAccountUID(String v) { saveSysAccount("Google_Account_UID", v); }
    public static void SetGoogleAccountPhotoUri(String v) { saveAccount("Google_Account_PhotoUri", v); }
    public static void SetSysGoogleAccountPhotoUri(String v) { saveSysAccount("Google_Account_PhotoUri", v); }
    public static void SetGoogleAccountType(String v) { saveAccount("Google_Account_Type", v); }
    public static void SetSysGoogleAccountType(String v) { saveSysAccount("Google_Account_Type", v); }
}
