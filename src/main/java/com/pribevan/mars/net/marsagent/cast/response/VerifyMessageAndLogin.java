package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.net.marsagent.protocol.account.AccountLogin;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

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
        return sendParams("telephoneNumber", "verifyCode");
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
