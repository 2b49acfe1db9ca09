package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;

/**
 * Protocol 28, cmd 256: sends a pass-check code to the bound phone; the reply is read like a
 * bind-code send (26).
 */
public class RequestTelephoneVerifyPass extends NetCommand {
    public RequestTelephoneVerifyPass(int mode) {
        super(mode);
        commandId = 256;
        replyCode = 257;
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(RequestTelephoneVerifyPass.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        RequestStartTelephoneBind.codeSent(response);
    }
}
