/*
 * Sends the pass code the player typed. A status of 0 records how long the pass lasts and ends the
 * wait for a code, and the status is then reported to TelephoneVerify.
 */
package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;

/**
 * Protocol 29, cmd 258: checks the pass {code}; on "status" 0 the pass holds for "passTime"
 * seconds.
 */
public class RequestDoTelephoneVerifyPass extends NetCommand {
    public RequestDoTelephoneVerifyPass(int mode) {
        super(mode);
        commandId = 258;
        replyCode = 259;
    }

    @Override
    public String buildRequest() {
        return sendParams("code");
    }

    @Override
    public void handleResponse() {
        try {
            TelephoneVerify verify = TelephoneVerify.Instance();
            // A missing "status" throws JSONException, which is logged, and no result is sent.
            int status = Integer.parseInt(response.getString("status"));
            if (status == 0) {
                verify.SetPassTime(response.optInt("passTime", 0));
                verify.clearIsWaitToVerify();
                // Zeroing the expiry marks the used code as no longer live. A reply without
                // passTime stores a pass time of 0.
                verify.SetVerifyCodeExpiryTime(0);
            }
            // Reached for every parsed status, success or not.
            verify.SendRequestPassResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(RequestDoTelephoneVerifyPass.class.getSimpleName(), e);
        }
    }
}
