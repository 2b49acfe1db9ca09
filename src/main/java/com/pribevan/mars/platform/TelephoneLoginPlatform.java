package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel "11": the SMS login. The robot check (protocol 34, {phone number}) is followed by the
 * SMS with the code (35), whose result {status, platformCode} comes here; protocol 36 {phone
 * number, code} then logs in. Keeps the code's expiry, the count of messages sent and of failed
 * codes.
 */
public class TelephoneLoginPlatform {
    private static TelephoneLoginPlatform instance = null;

    public static MessageProcess Callback = null;

    private Map<String, Method> messageHandlers;
    public static final String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "1";

    private long verifyCodeExpiry = 0;
    private int messageCount = 0;
    private int verifyMessageFailedCount = 0;

    public interface MessageProcess {
        // status 0 sent, 4 message limit, 5 send failed, 8 locked, 9 account being reset
        void doEventSendMessageResult(int status, String platformCode);
    }

    public static TelephoneLoginPlatform Instance() {
        if (instance == null)
            instance = new TelephoneLoginPlatform();

        return instance;
    }

    public TelephoneLoginPlatform() {
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            messageHandlers.put(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, getClass().getMethod("MsgProcessSendMessageResult", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String port, String[] parm) {
        try {
            Object[] params = { parm };
            messageHandlers.get(port).invoke(TelephoneLoginPlatform.Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessSendMessageResult(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneLoginPlatform.Callback doEventSendMessageResult");
        else
            Callback.doEventSendMessageResult(Integer.parseInt(param[0]), param[1]);
    }

    // epoch seconds after which the sent code is no longer accepted
    public long GetVerifyCodeExpiry() { return verifyCodeExpiry; }
    public void SetVerifyCodeExpiry(long epochSeconds) { verifyCodeExpiry = epochSeconds; }
    public int GetMessageCount() { return messageCount; }
    public void SetMessageCount(int count) { messageCount = count; }
    public int GetVerifyMessageFailedCount() { return verifyMessageFailedCount; }
    public void SetVerifyMessageFailedCount(int count) { verifyMessageFailedCount = count; }
}
