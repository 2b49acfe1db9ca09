/*
 * Sends the bare command under cmd 424 and passes the whole reply object to
 * MoJoyMailVerify.UpdateStatusData; a JSON error while building is logged and yields an empty
 * request.
 */
package com.pribevan.mars.net.marsagent.protocol.mojoy;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;

/**
 * Protocol 112, cmd 424: the player's MoJoy-mail binding status, handed to MoJoyMailVerify.
 */
public class RequestMojoyMailVerifyStatus extends NetCommand {
    public RequestMojoyMailVerifyStatus(int mode) {
        super(mode);
        commandId = 424;
        replyCode = 425;
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(RequestMojoyMailVerifyStatus.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        // No status is checked here; reading the reply is left entirely to UpdateStatusData.
        MoJoyMailVerify.Instance().UpdateStatusData(response);
    }
}
