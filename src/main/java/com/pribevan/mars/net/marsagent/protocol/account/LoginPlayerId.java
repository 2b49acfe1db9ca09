package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 4, cmd 208: logs in with {player id, password}.
 */
public class LoginPlayerId extends AccountLogin {
    public LoginPlayerId(int mode) {
        super(mode, 208);
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("playerId", params[0]);
            json.put(MarsNetworkAgent.JDKEY_PASSWORD, params[1]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(LoginPlayerId.class.getSimpleName(), e);
            return "";
        }
    }
}
