package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login that names an account (guest, device, player id or SNS). Its reply gives "status" and,
 * on 0: "0" account id, "1" player id, "2" device session, "3" password version and optionally
 * "4" the account's password; the account is stored in LoginMgr and logged in by hashed account
 * id (cmd 44), which sets the session and tells the game.
 */
public abstract class AccountLogin extends NetCommand {
    protected int platformType = 0;

    public AccountLogin(int mode, int commandId) {
        super(mode);
        this.commandId = commandId;
        this.replyCode = commandId + 1;
    }

    @Override
    public void handleResponse() {
        try {
            if (Integer.parseInt(response.getString("status")) != 0) {
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                ServerReplyHandler.handleAccountStatus(response);
                return;
            }
            LoginMgr.Instance().SetAccountID(response.getString("0"));
            LoginMgr.Instance().SetPlayerID(response.getString("1"));
            LoginMgr.Instance().SetDeviceID(response.getString("2"));
            LoginMgr.Instance().SetPasswordVersion(response.getString("3"));
            LoginMgr.Instance().SetSysPasswordVersion(response.getString("3"));
            if (response.has("4"))
                LoginMgr.Instance().SetOneClickPassword(response.getString("4"));
            LoginMgr.Instance().SetLastLoginPlatformType(platformType);
            LoginMgr.Instance().LoginByHashAccountId();
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onFailure(String msg) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onError(String msg, int statusCode) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
