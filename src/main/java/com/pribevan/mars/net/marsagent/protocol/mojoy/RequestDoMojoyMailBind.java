package com.pribevan.mars.net.marsagent.protocol.mojoy;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.marsagent.protocol.mail.RequestDoMailBind;

import org.json.JSONException;
import org.json.JSONObject;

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
        try {
            JSONObject json = command();
            json.put("code", params[0]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestDoMojoyMailBind.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        RequestDoMailBind.bindResult(MoJoyMailVerify.Instance(), response, MoJoyMailVerify.GetEmailAddressCache());
    }
}
