package com.pribevan.mars.core.net;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * A game-server command: the subclass builds its JSON (with "cmd" = commandId) and hands it to
 * send(); the reply entry of SVRCB whose "reply" is replyCode becomes response before
 * handleResponse() runs, and reply 56 goes to ServerReplyHandler.
 */
public abstract class NetCommand extends NetworkProtocol {
    public int commandId;
    public int replyCode;
    public String[] params;
    public JSONObject response;

    public NetCommand(int mode) {
        super(mode);
    }

    public abstract String buildRequest();
    public abstract void handleResponse();
    // the request did not reach the server or its answer could not be read
    public void onFailure(String msg) {
    }

    // the server answered with an HTTP error status
    public void onError(String msg, int statusCode) {
    }

    // {"cmd": commandId, "session": the login session}
    protected JSONObject command() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", commandId);
        json.put("session", LoginMgr.Instance().GetLoginSession());
        return json;
    }

    // POST body of a command: p=<url-encoded JSON>
    public static String encode(JSONObject json) {
        try {
            return "p=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // command() with params[i] sent under keys[i]
    protected String sendParams(String... keys) {
        try {
            JSONObject json = command();
            for (int i = 0; i < keys.length; i++)
                json.put(keys[i], params[i]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            return "";
        }
    }

    public String send(JSONObject json) {
        return encode(json);
    }

    @Override
    public String getRequestUrl() {
        params = args;
        return buildRequest();
    }

    @Override
    public void onComplete() {
        try {
            JSONObject svrcb = new JSONObject(responseBody).getJSONObject("SVRCB");
            Iterator<String> keys = svrcb.keys();
            while (keys.hasNext()) {
                JSONObject entry = svrcb.getJSONObject(keys.next());
                int reply = Integer.parseInt(entry.getString("reply"));
                if (reply == replyCode) {
                    response = entry;
                    handleResponse();
                } else if (reply == 56) {
                    ServerReplyHandler.handleReply(entry);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            UjLog.LogErr("cmd " + commandId + ": unreadable reply " + responseBody, e);
            onFailure(responseBody);
        }
    }

    @Override
    public void onRequestError(String url) {
        onFailure(url);
    }

    @Override
    public void onResponseCodeError(String url, int responseCode) {
        onError(url, responseCode);
    }
}
