/*
 * Passes local-notification messages to the game. DoMessageProcess looks the port up in a
 * reflection map, and the handler parses the first value as an int for the game's Callback. This
 * class does not extend BasePlatform and never registers with PlatformMgr.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel "17": local notification messages for the game. Port "1" carries the answer to the
 * notification permission request (1 granted, 2 denied, 0 rationale).
 */
public class LocalNotificationPlatform {
    private static LocalNotificationPlatform instance = null;
    public static MessageProcess Callback = null;

    public static String LOCAL_NOTIFICATION_PLATFORM_PERMISSION_RESULT_MSG = "1";

    /**
     * Maps each port to a public handler method on this class; the map is built in the
     * constructor.
     */
    private Map<String, Method> messageHandlers;

    public interface MessageProcess {
        void doEventNotificationPermissionResult(int code);
    }

    public static LocalNotificationPlatform Instance() {
        if (instance == null)
            instance = new LocalNotificationPlatform();

        return instance;
    }

    public LocalNotificationPlatform() {
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            messageHandlers.put(LOCAL_NOTIFICATION_PLATFORM_PERMISSION_RESULT_MSG, getClass().getMethod("MsgProcessPermissionResult", String[].class));
        } catch (NoSuchMethodException e) {
            // If the lookup fails, the stack trace is printed and port "1" stays unmapped.
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String port, String[] parm) {
        try {
            Object[] params = { parm };
            // An unmapped port leaves a null Method here. The NullPointerException is caught and
            // printed, and the message is dropped.
            messageHandlers.get(port).invoke(LocalNotificationPlatform.Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-numeric value or an empty array throws inside the reflective call. That exception
     * reaches DoMessageProcess's catch and is printed, so no event is raised.
     */
    public void MsgProcessPermissionResult(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for LocalNotificationPlatform.Callback doEventNotificationPermissionResult");
        else
            Callback.doEventNotificationPermissionResult(Integer.parseInt(param[0]));
    }
}
