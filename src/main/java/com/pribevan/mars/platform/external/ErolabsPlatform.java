/*
 * Delivers EroLabs billing messages to the game's Callback. The private constructor maps message
 * ids "1" to "8" directly to MessageProcess interface methods. DoMessageProcess invokes the
 * matched method on Callback itself with the message's values. An unknown id or a missing callback
 * is logged and the message dropped.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * EroLabs ecoin billing results (extend channel "105"): DoMessageProcess hands each message id to
 * its MessageProcess event.
 */
public class ErolabsPlatform {
    private static ErolabsPlatform instance = null;
    public static MessageProcess Callback = null;

    public static String EROLABS_PLATFORM_BILLING_INIT_MSG = "1";
    public static String EROLABS_PLATFORM_GET_ORDER_LIST = "2";
    public static String EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED = "3";
    public static String EROLABS_PLATFORM_UPDATE_ECOIN_FAILED = "4";
    public static String EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH = "5";
    public static String EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH = "6";
    public static String EROLABS_PLATFORM_PURCHASE_FAILED = "7";
    public static String EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "8";
    /** The status value of BILLING_INIT_MSG. */
    public static String EROLABS_PLATFORM_STATUS_SUCCESS = "1";

    /** Message id -> the MessageProcess event it raises. */
    private final Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public interface MessageProcess {
        void doErolabsEventBillingInit(String[] param);
        void doErolabsEventGetOrderList(String[] param);
        void doErolabsEventUpdateEcoinSucceeded(String[] param);
        void doErolabsEventUpdateEcoinFailed(String[] param);
        void doErolabsEventCheckEcoinEnough(String[] param);
        void doErolabsEventCheckEcoinNotEnough(String[] param);
        void doErolabsEventPurchaseFailed(String[] param);
        void doErolabsEventHandleLostGold(String[] param);
    }

    public static ErolabsPlatform Instance() {
        if (instance == null)
            instance = new ErolabsPlatform();
        return instance;
    }

    private ErolabsPlatform() {
        // Index 0 is a placeholder so that each index equals its message id: index 3 gives "3" ->
        // doErolabsEventUpdateEcoinSucceeded. The names must match the interface methods exactly.
        String[] events = {null, "BillingInit", "GetOrderList", "UpdateEcoinSucceeded", "UpdateEcoinFailed",
                "CheckEcoinEnough", "CheckEcoinNotEnough", "PurchaseFailed", "HandleLostGold"};
        try {
            // A single try wraps the loop, so a name with no interface method stops the loop and
            // leaves that id and every later id unmapped.
            for (int id = 1; id < events.length; id++)
                messageHandlers.put(Integer.toString(id), MessageProcess.class.getMethod("doErolabsEvent" + events[id], String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String msgId, String[] values) {
        // Looking up the method first keeps an unknown id distinct from a missing callback in the
        // log.
        Method event = messageHandlers.get(msgId);
        if (event == null) {
            UjLog.LogWarn("[ErolabsPlatform] unknown message " + msgId);
        } else if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback " + event.getName());
        } else {
            try {
                // Because the Method comes from the interface, invoke dispatches to whatever class
                // implements Callback. A thrown exception is logged with the event's name instead
                // of propagating.
                event.invoke(Callback, new Object[]{values});
            } catch (Exception e) {
                UjLog.LogErr("[ErolabsPlatform] " + event.getName(), e);
            }
        }
    }
}
