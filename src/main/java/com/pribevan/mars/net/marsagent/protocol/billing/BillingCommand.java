package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A billing command (protocol id X is server cmd 200 + 2X): its params go out as "0", "1", ...
 * and its reply carries "status". A reply that never reaches handleResponse is reported to
 * failed(): 41006 network error, 41007 unreadable reply, 41008 server error (HTTP or reply 56).
 */
public abstract class BillingCommand extends NetCommand {
    private boolean reported = false;

    public BillingCommand(int mode, int protocolId) {
        super(mode);
        this.commandId = 200 + 2 * protocolId;
        this.replyCode = commandId + 1;
    }

    @Override
    public String buildRequest() {
        String[] keys = new String[params == null ? 0 : params.length];
        for (int i = 0; i < keys.length; i++)
            keys[i] = Integer.toString(i);
        return sendParams(keys);
    }

    /** A non-zero status goes to the shared status handler. */
    @Override
    public void handleResponse() {
        if (status() != 0)
            ServerReplyHandler.handleAccountStatus(response);
    }

    protected int status() {
        return response.optInt("status", MarsNetworkAgent.STATUS_GET_NET_RESPONSE_ERROR);
    }

    /** The request got no answer for this command. */
    protected void failed(int code) {
        UjLog.LogWarn(getClass().getSimpleName() + " failed: " + code);
    }

    private void report(int code) {
        if (!reported) {
            reported = true;
            failed(code);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (response == null)
            report(MarsNetworkAgent.STATUS_GET_SERVICE_ERROR);
    }

    @Override
    public void onFailure(String msg) {
        report(hasError() ? MarsNetworkAgent.STATUS_GET_NETWORK_ERROR : MarsNetworkAgent.STATUS_GET_NET_RESPONSE_ERROR);
    }

    @Override
    public void onError(String msg, int statusCode) {
        report(MarsNetworkAgent.STATUS_GET_SERVICE_ERROR);
    }

    /** The reply's "data" array, or {status} when it has none. */
    protected String[] data() {
        String[] data = strings("data");
        return data.length > 0 ? data : new String[]{Integer.toString(status())};
    }

    protected String[] strings(String key) {
        List<String> list = list(key);
        return list.toArray(new String[0]);
    }

    protected List<String> list(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = response.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }
}
