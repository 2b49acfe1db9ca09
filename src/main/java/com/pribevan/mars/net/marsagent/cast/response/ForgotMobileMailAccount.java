package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MailErrorCode;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;

/**
 * Protocol 104, cmd 408: asks the server to mail a new password to a mobile-mail account
 * {address}. The reply's "error" (a MailErrorCode) goes to MailErrorHandler; on SUCCESS the login
 * screens close.
 */
public class ForgotMobileMailAccount extends NetCommand {
    public ForgotMobileMailAccount(int mode) {
        super(mode);
        commandId = 408;
        replyCode = 409;
    }

    @Override
    public String buildRequest() {
        return sendParams(MarsNetworkAgent.JDKEY_MOBILEMAILACCOUNT);
    }

    @Override
    public void handleResponse() {
        try {
            String error = response.getString(MarsNetworkAgent.JDKEY_ERROR);
            MailErrorHandler.handle(Integer.toString(cmd), error);
            if (error.equals(MailErrorCode.SUCCESS) && LoginMgr.Instance().IsLoginUI())
                ViewManager.Instance().ChangeStep(0, null);
        } catch (JSONException e) {
            UjLog.LogErr(ForgotMobileMailAccount.class.getSimpleName(), e);
        }
    }
}
