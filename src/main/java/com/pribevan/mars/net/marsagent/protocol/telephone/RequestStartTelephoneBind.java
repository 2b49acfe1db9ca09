package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 26, cmd 252: sends a bind code by SMS to {phone}. The reply's "status" is the
 * TelephoneVerifyPlatform STATUS_* code, with the code's lifetime and the lock flags.
 */
public class RequestStartTelephoneBind extends NetCommand {
    public RequestStartTelephoneBind(int mode) {
        super(mode);
        commandId = 252;
        replyCode = 253;
    }

    @Override
    public String buildRequest() {
        return sendParams("phone");
    }

    @Override
    public void handleResponse() {
        codeSent(response);
    }

    /** A code-send reply (26 and 28): the code's lifetime and locks, then the result. */
    static void codeSent(JSONObject response) {
        try {
            TelephoneVerify verify = TelephoneVerify.Instance();
            int status = Integer.parseInt(response.getString("status"));
            verify.SetVerifyCodeExpiryTime(response.optInt("verifyCodeExpiryTime", 0));
            verify.SetDailyLockStatus(response.optInt("dailyLock", 0));
            verify.SetAccountVerifyLockStatus(response.optInt("lockForever", 0));
            verify.HandleVerifyCodeResult(status, response.optString("errorCode", ""));
        } catch (JSONException e) {
            UjLog.LogErr(RequestStartTelephoneBind.class.getSimpleName(), e);
        }
    }
}
