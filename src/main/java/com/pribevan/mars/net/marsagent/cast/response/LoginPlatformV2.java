package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 8, cmd 216: the SNS login with the answer to a duplicate account, params {platform
 * type, choice (MarsNetworkAgent.CHOICE_*), token fields...}; CHOICE_NOW_ACCOUNT moves the
 * platform account to the stored player.
 */
public class LoginPlatformV2 extends LoginPlatform {
    public LoginPlatformV2(int mode) {
        super(mode, 216);
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = platformCommand(2);
            json.put("choice", Integer.parseInt(params[1]));
            json.put("playerId", LoginMgr.Instance().GetPlayerID());
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(LoginPlatformV2.class.getSimpleName(), e);
            return "";
        }
    }
}
