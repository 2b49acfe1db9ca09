package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MailErrorCode;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;

/**
 * Protocol 103, cmd 406: changes the password of the logged-in player's mobile-mail account
 * {address, password, new password}. The reply's "error" (a MailErrorCode) goes to
 * MailErrorHandler; on SUCCESS "pwd_version" is the account's new password version, which the next
 * hashed login must present.
 */
public class ModifyMobileMailAccountPassword extends NetCommand {
    public ModifyMobileMailAccountPassword(int mode) {
        super(mode);
        commandId = 406;
        replyCode = 407;
    }

    @Override
    public String buildRequest() {
        return sendParams(MarsNetworkAgent.JDKEY_MOBILEMAILACCOUNT, MarsNetworkAgent.JDKEY_MOBILEMAILPASSWORD, MarsNetworkAgent.JDKEY_NEW_MOBILEMAILPASSWORD);
    }

    @Override
    public void handleResponse() {
        try {
            String error = response.getString(MarsNetworkAgent.JDKEY_ERROR);
            if (error.equals(MailErrorCode.SUCCESS)) {
                LoginMgr.Instance().SetPasswordVersion(response.getString("pwd_version"));
                LoginMgr.Instance().SetSysPasswordVersion(response.getString("pwd_version"));
                if (LoginMgr.Instance().IsLoginUI())
                    ViewManager.Instance().ChangeStep(0, null);
            }
            MailErrorHandler.handle(Integer.toString(cmd), error);
        } catch (JSONException e) {
            UjLog.LogErr(ModifyMobileMailAccountPassword.class.getSimpleName(), e);
        }
    }
}
