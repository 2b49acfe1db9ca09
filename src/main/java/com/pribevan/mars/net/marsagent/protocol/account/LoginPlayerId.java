package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 4, cmd 208: logs in with {player id, password}.
 */
public class LoginPlayerId extends AccountLogin {
    public LoginPlayerId(int mode) {
        super(mode, 208);
    }

    @Override
    public String buildRequest() {
        return sendParams("playerId", MarsNetworkAgent.JDKEY_PASSWORD);
    }
}
