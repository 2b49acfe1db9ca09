/*
 * Sends cmd 422 with no params and handles reply 423. A non-zero "status" goes to the shared
 * account status handler and nothing else changes. Status 0 clears the stored player, account,
 * device and one-click password and the bound platform lists, sets NOT_LOGIN, shows a toast,
 * returns to step 0 and tells the game to log in again.
 */
package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 111, cmd 422: resets (deletes) the logged-in player's account. On status 0 the stored
 * account is forgotten, the player is logged out, the screens close and the game gets
 * MSG_NEED_RELOGIN {"111"}.
 */
public class ResetPasswordAccount extends NetCommand {
    public ResetPasswordAccount(int mode) {
        super(mode);
        commandId = 422;
        replyCode = 423;
    }

    @Override
    public String buildRequest() {
        try {
            return send(command());
        } catch (JSONException e) {
            UjLog.LogErr(ResetPasswordAccount.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            // getString throws JSONException when "status" is missing; that is logged and leaves
            // the login state untouched.
            if (Integer.parseInt(response.getString("status")) != 0) {
                ServerReplyHandler.handleAccountStatus(response);
                return;
            }
            LoginMgr mgr = LoginMgr.Instance();
            mgr.SetPlayerID("");
            mgr.SetAccountID("");
            mgr.SetDeviceID("");
            mgr.SetOneClickPassword("");
            // Both the user and the system bind lists are replaced with empty objects, so no
            // platform binding survives the reset.
            mgr.SetBindPlatformList(new JSONObject());
            mgr.SetSysBindPlatformList(new JSONObject());
            mgr.CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
            UjTools.SafeToast(UjTools.GetStringResource("AccountResetSuccess"));
            // Step 0 is the same step the mobile-mail password change returns to after its
            // success.
            ViewManager.Instance().ChangeStep(0, null);
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                    new String[]{Integer.toString(MarsNetworkAgent.PROTOCOL_RESET_ACCOUNT)});
        } catch (JSONException e) {
            UjLog.LogErr(ResetPasswordAccount.class.getSimpleName(), e);
        }
    }
}
