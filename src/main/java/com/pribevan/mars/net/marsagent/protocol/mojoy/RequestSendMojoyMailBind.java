/*
 * Sends cmd 426 with the target mail and the SDK language, then stores the reply in the
 * MoJoyMailVerify singleton before reporting the status to it. Success saves the prefix on the
 * instance and in the cache, sets the resend time and the expiry; any failure zeroes the expiry,
 * and status 4 also records the daily and permanent locks.
 */
package com.pribevan.mars.net.marsagent.protocol.mojoy;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 113, cmd 426: mails a MoJoy bind code to {mail}; read like the mail code request
 * (RequestMailVerifyCode): "status" 0 gives "verifyCodeExpiryTime" and "prefix", 4 the locks.
 */
public class RequestSendMojoyMailBind extends NetCommand {
    public RequestSendMojoyMailBind(int mode) {
        super(mode);
        commandId = 426;
        replyCode = 427;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            // params[0] is the only param read, and it goes out as "mail" rather than "0".
            json.put("mail", params[0]);
            json.put("language_code", UjTools.GetSDKLanguage());
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestSendMojoyMailBind.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            MoJoyMailVerify verify = MoJoyMailVerify.Instance();
            int status = Integer.parseInt(response.getString("status"));
            if (status == 0) {
                String prefix = response.getString("prefix");
                verify.SetVerifyPrefix(prefix);
                MoJoyMailVerify.SetPrefixCache(prefix);
                verify.SetVerifyCodeResendTime();
                // The expiry arrives as a string and is parsed to int; a missing field throws
                // JSONException, which is logged and skips SendRequestVerifyCodeResult, even
                // though the prefix is already stored.
                verify.SetVerifyCodeExpiryTime(Integer.parseInt(response.getString("verifyCodeExpiryTime")));
            } else {
                if (status == 4) {
                    verify.SetDailyLockStatus(Integer.parseInt(response.getString("dailyLock")));
                    verify.SetAccountVerifyLockStatus(Integer.parseInt(response.getString("lockForever")));
                }
                verify.SetVerifyCodeExpiryTime(0);
            }
            verify.SendRequestVerifyCodeResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(RequestSendMojoyMailBind.class.getSimpleName(), e);
        }
    }
}
