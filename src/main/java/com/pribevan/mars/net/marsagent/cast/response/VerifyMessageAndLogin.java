package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.protocol.account.AccountLogin;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 36, cmd 272: logs in with the SMS code sent to a phone number, params {phone number,
 * code}; the server makes an account for a number it does not know. A refused code counts in
 * TelephoneLoginPlatform's failed count.
 */
public class VerifyMessageAndLogin extends AccountLogin {
    public VerifyMessageAndLogin(int mode) {
        super(mode, 272);
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("telephoneNumber", params[0]);
            json.put("verifyCode", params[1]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(VerifyMessageAndLogin.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        if (!"0".equals(response.optString("status"))) {
            TelephoneLoginPlatform platform = TelephoneLoginPlatform.Instance();
            platform.SetVerifyMessageFailedCount(platform.GetVerifyMessageFailedCount() + 1);
        }
        super.handleResponse();
    }
}
