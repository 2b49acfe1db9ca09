package com.pribevan.mars.net.marsagent.cast.mail;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetCommand;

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
        return sendParams("type");
    }

    @Override
    public void handleResponse() {
        MarsMain.Instance().GetActivity().runOnUiThread(new MailTestDialog(this));
    }
}
