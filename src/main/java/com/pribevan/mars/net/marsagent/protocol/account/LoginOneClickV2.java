/*
 * Sends the one-click device login under cmd 206 with the SDK version added; a JSON error is
 * logged and yields an empty request.
 */
package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 3, cmd 206: the one-click login that also names the SDK version.
 */
public class LoginOneClickV2 extends LoginOneClick {
    public LoginOneClickV2(int mode) {
        super(mode, 206);
    }

    @Override
    public String buildRequest() {
        try {
            // oneClickCommand supplies the same stored device key as cmd 204, so both logins name
            // one device.
            JSONObject json = oneClickCommand();
            json.put("mars_version", MarsDefine.VERSION);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(LoginOneClickV2.class.getSimpleName(), e);
            return "";
        }
    }
}
