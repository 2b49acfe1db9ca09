/*
 * Builds the request from params as platform number, choice number, and the remaining items joined
 * with commas as token, so {"3","1","a","b"} sends platform 3, choice 1, token "a,b". Every
 * outcome (reply, failure or error) first resets LoginMgr's bind mode to -1. On status 0 the
 * bound-platform list is stored in LoginMgr twice, a toast shows, and the game receives the player
 * id and platform type. Other statuses go to ServerReplyHandler.
 */
package com.pribevan.mars.net.marsagent.cast.response;

import android.text.TextUtils;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Protocol 7, cmd 214: binds a platform sign-in to the logged-in player, params {platform type,
 * choice (MarsNetworkAgent.BIND_*), token fields...}. The reply is that of an unbind: "status";
 * on 0 "1" player id, "2" platform type and "5" the bound-platform list.
 */
public class RequestBindPlatform extends NetCommand {
    public RequestBindPlatform(int mode) {
        super(mode);
        commandId = 214;
        replyCode = 215;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("platform", Integer.parseInt(params[0]));
            json.put("choice", Integer.parseInt(params[1]));
            // copyOfRange from 2 to length gives an empty array when exactly two params are
            // passed, so token is then an empty string.
            json.put("token", TextUtils.join(",", Arrays.copyOfRange(params, 2, params.length)));
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestBindPlatform.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        // The reset comes before any parsing, so the bind mode clears even when the status is
        // nonzero or a field is missing.
        LoginMgr.Instance().SetBindMode(-1);
        try {
            if (Integer.parseInt(response.getString("status")) != 0) {
                ServerReplyHandler.handleAccountStatus(response);
                return;
            }
            // Field "5" arrives as a string holding JSON, so it is parsed into an object, and that
            // one object goes to both list setters.
            JSONObject profileList = new JSONObject(response.getString("5"));
            LoginMgr.Instance().SetBindPlatformList(profileList);
            LoginMgr.Instance().SetSysBindPlatformList(profileList);
            UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
                    new String[]{response.getString("1"), response.getString("2")});
            // The login screen moves to step 1 only while the login UI is showing; otherwise the
            // bind ends with the toast and the game message.
            if (LoginMgr.Instance().IsLoginUI())
                ViewManager.Instance().ChangeStep(1, null);
        } catch (JSONException e) {
            UjLog.LogErr(RequestBindPlatform.class.getSimpleName(), e);
        }
    }

    @Override
    public void onFailure(String msg) {
        // Failure and error also reset the bind mode, so no outcome leaves a bind mode set.
        LoginMgr.Instance().SetBindMode(-1);
    }

    @Override
    public void onError(String msg, int statusCode) {
        LoginMgr.Instance().SetBindMode(-1);
    }
}
