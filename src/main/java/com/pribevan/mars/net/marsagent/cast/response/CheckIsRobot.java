package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 34, cmd 268: the robot check before an SMS login, params {phone number}. On status 0
 * the reply's "session" and "verifyCode" (the check's answer) go on with the phone number to
 * protocol 35, which sends the SMS code.
 */
public class CheckIsRobot extends NetCommand {
    private String telephoneNumber;

    public CheckIsRobot(int mode) {
        super(mode);
        commandId = 268;
        replyCode = 269;
    }

    @Override
    public String buildRequest() {
        telephoneNumber = params[0];
        try {
            JSONObject json = command();
            json.put("telephoneNumber", telephoneNumber);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(CheckIsRobot.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            if (Integer.parseInt(response.getString("status")) != 0) {
                ServerReplyHandler.handleAccountStatus(response);
                return;
            }
            AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE,
                    new String[]{response.getString("session"), response.getString("verifyCode"), telephoneNumber});
        } catch (JSONException e) {
            UjLog.LogErr(CheckIsRobot.class.getSimpleName(), e);
        }
    }
}
