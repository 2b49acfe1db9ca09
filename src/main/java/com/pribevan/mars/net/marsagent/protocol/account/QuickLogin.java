/*
 * Sends the bare command under cmd 202 with no params; a JSON error is logged and yields an empty
 * request instead of throwing.
 */
package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;

/**
 * Protocol 1, cmd 202: starts a new guest account; no params.
 */
public class QuickLogin extends AccountLogin {
    public QuickLogin(int mode) {
        super(mode, 202);
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(QuickLogin.class.getSimpleName(), e);
            return "";
        }
    }
}
