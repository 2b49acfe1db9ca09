package com.pribevan.mars.net.marsagent.protocol.mojoy;

import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.marsagent.protocol.mail.RequestDoMailBind;

/**
 * Protocol 114, cmd 428: binds the MoJoy mail address with its {code}; read like the mail bind (82).
 */
public class RequestDoMojoyMailBind extends NetCommand {
    public RequestDoMojoyMailBind(int mode) {
        super(mode);
        commandId = 428;
        replyCode = 429;
    }

    @Override
    public String buildRequest() {
        return sendParams("code");
    }

    @Override
    public void handleResponse() {
        RequestDoMailBind.bindResult(MoJoyMailVerify.Instance(), response, MoJoyMailVerify.GetEmailAddressCache());
    }
}
