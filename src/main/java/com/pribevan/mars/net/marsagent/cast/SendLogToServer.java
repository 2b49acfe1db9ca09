/*
 * Sends the player's id with the params joined into one newline-separated log string, then logs
 * the status the reply gives.
 */
package com.pribevan.mars.net.marsagent.cast;

import android.text.TextUtils;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 6, cmd 212: uploads log lines (params) for the logged-in player.
 */
public class SendLogToServer extends NetCommand {
    public SendLogToServer(int mode) {
        super(mode);
        commandId = 212;
        replyCode = 213;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("playerId", LoginMgr.Instance().GetPlayerID());
            // TextUtils.join puts "\n" between items, so params {"a","b"} is sent as "a\nb"; an
            // empty array gives an empty string.
            json.put("log", TextUtils.join("\n", params));
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(SendLogToServer.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        // optString returns an empty string when status is absent, so a missing field is logged
        // rather than thrown.
        UjLog.LogInfo("log upload status " + response.optString("status"));
    }
}
