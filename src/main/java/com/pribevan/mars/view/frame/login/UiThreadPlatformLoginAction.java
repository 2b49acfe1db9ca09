package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Guest login: the stored account logs in again; without one a new account is made (one-click).
 */
class UiThreadPlatformLoginAction implements Runnable {
    final LoginMainFrame frame;

    UiThreadPlatformLoginAction(LoginMainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (LoginMgr.Instance().HasInfoForLogin())
            LoginMgr.Instance().LoginByHashAccountId();
        else
            AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[0]);
    }
}
