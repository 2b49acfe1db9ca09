package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.MailErrorCode;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.account.AccountLogin;

import org.json.JSONException;

/**
 * Protocol 101, cmd 402: logs in with a mobile-mail account {address, password}. The reply's
 * "error" is a MailErrorCode for MailErrorHandler (channel "9"); on SUCCESS it also holds the
 * account, which is logged in as every account login is.
 */
public class LoginMobileMailAccount extends AccountLogin {
    public LoginMobileMailAccount(int mode) {
        this(mode, 402);
    }

    protected LoginMobileMailAccount(int mode, int commandId) {
        super(mode, commandId);
    }

    @Override
    public String buildRequest() {
        return sendParams(MarsNetworkAgent.JDKEY_MOBILEMAILACCOUNT, MarsNetworkAgent.JDKEY_MOBILEMAILPASSWORD);
    }

    @Override
    public void handleResponse() {
        try {
            String error = response.getString(MarsNetworkAgent.JDKEY_ERROR);
            MailErrorHandler.handle(Integer.toString(cmd), error);
            if (error.equals(MailErrorCode.SUCCESS))
                super.handleResponse();
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
