package com.pribevan.mars.net.marsagent.cast.response;

import android.text.TextUtils;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.protocol.account.AccountLogin;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 5, cmd 210: logs in with an SNS sign-in, params {platform type, token fields...}; the
 * server makes an account for a platform account it does not know.
 */
public class LoginPlatform extends AccountLogin {
    public LoginPlatform(int mode) {
        this(mode, 210);
    }

    protected LoginPlatform(int mode, int commandId) {
        super(mode, commandId);
    }

    protected JSONObject platformCommand(int tokenStart) throws JSONException {
        platformType = Integer.parseInt(params[0]);
        JSONObject json = command();
        json.put("platform", platformType);
        json.put("token", TextUtils.join(",", Arrays.copyOfRange(params, tokenStart, params.length)));
        return json;
    }

    @Override
    public String buildRequest() {
        try {
            return send(platformCommand(1));
        } catch (JSONException e) {
            UjLog.LogErr(LoginPlatform.class.getSimpleName(), e);
            return "";
        }
    }
}
