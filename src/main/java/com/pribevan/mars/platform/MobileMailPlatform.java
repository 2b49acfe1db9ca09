/*
 * Turns channel "9" messages into the game's MessageProcess calls. The constructor maps id "1" to
 * MsgProcessSuccess and "2" to MsgProcessError by reflection. DoMessageProcess invokes the mapped
 * method on the shared instance with the message's values.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel "9": the results of the mobile-mail (UJ) account requests (log in 101, create 102,
 * modify password 103, forgot 104). Each message carries {sender (the request's protocol id),
 * MailErrorCode} and, for an error, the error text.
 */
public class MobileMailPlatform {
    private static MobileMailPlatform instance = null;

    /**
     * Set by the game; while it is null both handlers only log an error.
     */
    public static MessageProcess Callback = null;

    private Map<String, Method> messageHandlers;
    public static final String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
    public static final String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

    public interface MessageProcess {
        void doEventSuccess(String sender, String code);

        void doEventError(String sender, String code, String message);
    }

    public static MobileMailPlatform Instance() {
        if (instance == null)
            instance = new MobileMailPlatform();

        return instance;
    }

    public MobileMailPlatform() {
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            messageHandlers.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
            messageHandlers.put(MOBILEMAIL_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String port, String[] parm) {
        try {
            // Wrapping the array makes it invoke's single argument. An unknown port gives a null
            // Method; its NullPointerException is caught and printed, as is any handler failure.
            Object[] params = { parm };
            messageHandlers.get(port).invoke(MobileMailPlatform.Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least two values, sender then code. A shorter array throws inside the invoked
     * method and ends in DoMessageProcess's catch.
     */
    public void MsgProcessSuccess(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doEventSuccess");
        else
            Callback.doEventSuccess(param[0], param[1]);
    }

    /**
     * Needs three values, sender, code and error text, which are passed on in that order.
     */
    public void MsgProcessError(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doEventError");
        else
            Callback.doEventError(param[0], param[1], param[2]);
    }
}
