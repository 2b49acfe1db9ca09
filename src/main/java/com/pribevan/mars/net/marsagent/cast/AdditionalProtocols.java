/*
 * Sends the base command with a fixed handle and the params as a data array. On reply it only logs
 * the handle together with the raw response.
 */
package com.pribevan.mars.net.marsagent.cast;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Protocol 999, cmd 2198: a game-defined command, sent with the game's handle and its params.
 */
public class AdditionalProtocols extends NetCommand {
    private final int handle;

    /**
     * The handle is fixed for the instance and goes into every request; commandId and replyCode
     * are assigned after super(mode).
     */
    public AdditionalProtocols(int mode, int handle) {
        super(mode);
        this.handle = handle;
        commandId = 2198;
        replyCode = 2199;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("handle", handle);
            // Arrays.asList keeps params in order, so params {"a","b"} becomes data ["a","b"].
            json.put("data", new JSONArray(Arrays.asList(params)));
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(AdditionalProtocols.class.getSimpleName(), e);
            // On a JSON error the failure is logged and an empty request string is returned
            // instead of throwing.
            return "";
        }
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("additional protocol " + handle + ": " + response);
    }
}
