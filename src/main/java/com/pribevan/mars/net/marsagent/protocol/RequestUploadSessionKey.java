/*
 * Sends the bare base command. On status 0 it gives the reply's "0" field to DSSManager as its
 * session key; any other status changes nothing.
 */
package com.pribevan.mars.net.marsagent.protocol;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;

/**
 * Protocol 30, cmd 260: fetches a fresh DSS (voice upload) session key ("0").
 */
public class RequestUploadSessionKey extends NetCommand {
    public RequestUploadSessionKey(int mode) {
        super(mode);
        commandId = 260;
        replyCode = 261;
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(RequestUploadSessionKey.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        // Comparing strings from optString avoids an exception when status is missing or not
        // numeric; a missing "0" field would set an empty key.
        if (response.optString("status").equals("0"))
            DSSManager.Instance().SetSessionKey(response.optString("0"));
    }
}
