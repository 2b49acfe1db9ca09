/*
 * Submits the bind code the player received and updates TelephoneVerify from the reply. On success
 * it stores the bound number and ends the wait for a code. Any other status refreshes the fail
 * counters and lock flags. In both cases the status is then reported through SendBindResult.
 */
package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;

/**
 * Protocol 27, cmd 254: binds the phone with the {code} it received. "status" 0 binds
 * "boundPhoneNumber"; a wrong code (6) comes back with the server's fail count and locks.
 */
public class RequestTelephoneBind extends NetCommand {
    public RequestTelephoneBind(int mode) {
        super(mode);
        commandId = 254;
        replyCode = 255;
    }

    @Override
    public String buildRequest() {
        return sendParams("code");
    }

    @Override
    public void handleResponse() {
        try {
            TelephoneVerify verify = TelephoneVerify.Instance();
            // A missing "status" throws JSONException, which is logged, so no bind result is sent
            // at all.
            int status = Integer.parseInt(response.getString("status"));
            if (status == 0) {
                verify.SetBindStatus(true);
                // If the reply lacks boundPhoneNumber, the number cached from the send step is
                // stored instead.
                verify.SetBoundPhoneNumber(response.optString("boundPhoneNumber", TelephoneVerify.GetPhoneNumberCache()));
                verify.clearIsWaitToVerify();
                verify.SetVerifyCodeExpiryTime(0);
            } else {
                // Missing counters fall back to their current values, so a reply without them
                // leaves the counts unchanged. Missing lock flags, by contrast, fall back to 0 and
                // clear any lock.
                verify.SetBindFailCount(response.optInt("bindFailCount", verify.GetBindFailCount()));
                verify.SetBindFailHistory(response.optInt("bindFailHistory", verify.GetBindFailHistory()));
                verify.SetDailyLockStatus(response.optInt("dailyLock", 0));
                verify.SetAccountVerifyLockStatus(response.optInt("lockForever", 0));
            }
            verify.SendBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(RequestTelephoneBind.class.getSimpleName(), e);
        }
    }
}
