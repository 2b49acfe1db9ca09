/*
 * Sends the params under the nickname key. On status 0 it stores the server's nickname in the
 * static LoginMgr.Nickname and shows a toast; other statuses go to ServerReplyHandler.
 */
package com.pribevan.mars.net.marsagent.protocol;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONException;

/**
 * Protocol 16, cmd 232: sets the logged-in player's nickname {nickname}; the reply's "nickname"
 * (on status 0) becomes LoginMgr.Nickname.
 */
public class SetNickname extends NetCommand {
    public SetNickname(int mode) {
        super(mode);
        commandId = 232;
        replyCode = 233;
    }

    @Override
    public String buildRequest() {
        return sendParams("nickname");
    }

    @Override
    public void handleResponse() {
        try {
            if (Integer.parseInt(response.getString("status")) != 0) {
                ServerReplyHandler.handleAccountStatus(response);
                return;
            }
            // The stored nickname is the one the reply returns, not the one sent.
            LoginMgr.Nickname = response.getString("nickname");
            // The toast shows only after the nickname is stored, because a missing nickname field
            // throws first and skips it.
            UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));
        } catch (JSONException e) {
            UjLog.LogErr(SetNickname.class.getSimpleName(), e);
        }
    }
}
