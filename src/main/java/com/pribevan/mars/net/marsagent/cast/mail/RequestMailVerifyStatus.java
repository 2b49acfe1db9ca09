/*
 * Sends the bare base command and passes the whole reply to the MailVerify singleton's
 * UpdateStatusData, which does all the parsing.
 */
package com.pribevan.mars.net.marsagent.cast.mail;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;

/**
 * Protocol 80, cmd 360: the player's mail-binding status, handed to MailVerify.
 */
public class RequestMailVerifyStatus extends NetCommand {
    public RequestMailVerifyStatus(int mode) {
        super(mode);
        commandId = 360;
        replyCode = 361;
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(RequestMailVerifyStatus.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        // No status is checked here, so even an error reply reaches UpdateStatusData.
        MailVerify.Instance().UpdateStatusData(response);
    }
}
