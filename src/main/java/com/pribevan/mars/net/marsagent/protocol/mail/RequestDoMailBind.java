package com.pribevan.mars.net.marsagent.protocol.mail;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MailVerifyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 82, cmd 364: binds the mail address with the {code} mailed to it. "status" 0 binds
 * "bindMail"; a wrong code (6) comes back with the server's fail count and locks.
 */
public class RequestDoMailBind extends NetCommand {
    public RequestDoMailBind(int mode) {
        super(mode);
        commandId = 364;
        replyCode = 365;
    }

    @Override
    public String buildRequest() {
        return sendParams("code");
    }

    @Override
    public void handleResponse() {
        bindResult(MailVerify.Instance(), response, MailVerify.GetEmailAddressCache());
    }

    /** A bind reply (82 and 114): the bound address or the failure state, then the result. */
    public static void bindResult(MailVerifyListener verify, JSONObject response, String cachedMail) {
        try {
            int status = Integer.parseInt(response.getString("status"));
            if (status == 0) {
                verify.SetBindMail(response.optString("bindMail", cachedMail));
            } else {
                verify.SetBindFailCount(response.optInt("bindFailCount", verify.GetBindFailCount()));
                verify.SetBindFailHistory(response.optInt("bindFailHistory", verify.GetBindFailHistory()));
                verify.SetDailyLockStatus(response.optInt("dailyLock", 0));
                verify.SetAccountVerifyLockStatus(response.optInt("lockForever", 0));
            }
            verify.SendRequestBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(RequestDoMailBind.class.getSimpleName(), e);
        }
    }
}
