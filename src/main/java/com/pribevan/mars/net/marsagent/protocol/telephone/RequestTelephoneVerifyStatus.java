/*
 * Requests the player's phone-binding status with a bare command. The whole reply object goes to
 * TelephoneVerify.UpdateStatusData, which does all the parsing.
 */
package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;

/**
 * Protocol 25, cmd 250: the player's phone-binding status, handed to TelephoneVerify.
 */
public class RequestTelephoneVerifyStatus extends NetCommand {
    public RequestTelephoneVerifyStatus(int mode) {
        super(mode);
        commandId = 250;
        replyCode = 251;
    }

    @Override
    public String buildRequest() {
        try {
            // command() supplies the base fields and nothing is added. A JSON error yields an
            // empty request body.
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(RequestTelephoneVerifyStatus.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        TelephoneVerify.Instance().UpdateStatusData(response);
    }
}
