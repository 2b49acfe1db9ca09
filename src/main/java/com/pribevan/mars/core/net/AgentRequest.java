/*
 * Parses the game server's reply as JSON, keeps entry "0" of SVRCB in response, and passes a
 * reply-56 entry to ServerReplyHandler before the base complete dismisses the overlay and runs
 * onComplete.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game-server command whose subclass builds the body in getRequestUrl() and reads the reply
 * entry "0" from response in onComplete().
 */
public abstract class AgentRequest extends NetworkProtocol {
    public int subCmd;
    public JSONObject response = new JSONObject();

    public AgentRequest(int mode) {
        super(mode);
    }

    public String buildRequest(JSONObject json) {
        return NetCommand.encode(json);
    }

    @Override
    public void complete() {
        try {
            // On unreadable JSON, response keeps its last value, initially an empty object; optInt
            // yields 0 for a missing reply, so that case never matches 56.
            response = new JSONObject(responseBody).getJSONObject("SVRCB").getJSONObject("0");
            if (response.optInt("reply") == 56)
                ServerReplyHandler.handleReply(response);
        } catch (JSONException e) {
            UjLog.LogErr("cmd " + cmd + ": unreadable reply " + responseBody, e);
        }
        super.complete();
    }
}
