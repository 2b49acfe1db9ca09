package com.pribevan.mars.net.marsagent.cast.mail;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 85, cmd 370: the verification mail the server would send, {"1"} for mail and {"2"}
 * for MoJoy mail, shown in MailTestDialog.
 */
public class RequestMailContentData extends NetCommand {
    public RequestMailContentData(int mode) {
        super(mode);
        commandId = 370;
        replyCode = 371;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("type", params[0]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestMailContentData.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        MarsMain.Instance().GetActivity().runOnUiThread(new MailTestDialog(this));
    }
}
