/*
 * Dispatches channel "16" messages by reflection and forwards the mail-binding queries and
 * requests to MoJoyMailVerify.Instance(). The constructor maps message ids "1", "2" and "3" to the
 * public MsgProcess* methods. DoMessageProcess looks up the id and invokes that method on the
 * shared instance, which parses the values and raises the matching Callback event. The query and
 * request methods keep no state of their own.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel "16": facade over MoJoyMailVerify.Instance(). Its results arrive as messages through
 * DoMessageProcess and become MessageProcess events of the game's Callback.
 */
public class MoJoyPlatform {
    private static MoJoyPlatform instance = null;
    public static MessageProcess Callback = null;

    /** Epoch seconds at which the code on the verify-code page runs out (set by its countdown). */
    public static long _tmpTime = 0;

    public static String MOJOY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "2";
    public static String MOJOY_PLATFORM_BIND_RESULT_MSG = "3";

    /**
     * Filled once in the constructor. A missing method name aborts the try, so the entries after
     * it are never added.
     */
    private final Map<String, Method> messageHandlers;

    public interface MessageProcess {
        /** [bound, fail seconds left, code seconds left, fail count, history, daily lock, account lock] */
        void doEventStatus(String[] status);
        void doEventVerifyCodeResult(int result);
        void doEventBindSucceeded();
        void doEventBindFailed(int errorCode);
    }

    public static MoJoyPlatform Instance() {
        if (instance == null)
            instance = new MoJoyPlatform();
        return instance;
    }

    public MoJoyPlatform() {
        // getMethod only finds public methods, so the MsgProcess* handlers must stay public and
        // keep these exact names and a String[] parameter.
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            messageHandlers.put(MOJOY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendStatus", String[].class));
            messageHandlers.put(MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
            messageHandlers.put(MOJOY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String port, String[] parm) {
        try {
            // parm is wrapped in an Object[] so that invoke passes the array as the one argument
            // instead of spreading its strings. An unknown port yields a null Method; that
            // NullPointerException, like any handler failure, is caught and only printed.
            messageHandlers.get(port).invoke(Instance(), new Object[]{parm});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the named event when no callback is set and returns true, so the caller skips the call.
     */
    private static boolean noCallback(String event) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MoJoyPlatform.Callback " + event);
        return Callback == null;
    }

    public void MsgProcessSendStatus(String[] param) {
        if (!noCallback("doEventStatus"))
            Callback.doEventStatus(param);
    }

    public void MsgProcessSendVerifyCodeResult(String[] param) {
        if (!noCallback("doEventVerifyCodeResult"))
            Callback.doEventVerifyCodeResult(Integer.parseInt(param[0]));
    }

    public void MsgProcessBindResult(String[] param) {
        // This is parsed before the callback check, so a non-numeric value fails even when there
        // is no callback. "0" raises doEventBindSucceeded; any other number, e.g. "3", raises
        // doEventBindFailed(3).
        int errorCode = Integer.parseInt(param[0]);
        if (errorCode == 0) {
            if (!noCallback("doEventBindSucceeded"))
                Callback.doEventBindSucceeded();
        } else if (!noCallback("doEventBindFailed")) {
            Callback.doEventBindFailed(errorCode);
        }
    }

    public boolean IsBind() {
        return MoJoyMailVerify.Instance().IsBind();
    }

    public String GetBindMail() {
        return MoJoyMailVerify.Instance().GetBindMail();
    }

    public long GetVerifyCodeExpiryTime() {
        return MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime();
    }

    public int RequestSendVerifyCode(String mail) {
        return MoJoyMailVerify.Instance().RequestSendVerifyCode(mail);
    }

    public int RequestVerify(String code) {
        return MoJoyMailVerify.Instance().RequestVerify(code);
    }
}
