package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetCommand;

/**
 * Protocol 84, cmd 368: asks the server for the SMS it would send for {content} and shows it in a
 * test dialog ("mode", "subtitle", "msg").
 */
public class RequestTelephoneSmsData extends NetCommand {
    public RequestTelephoneSmsData(int mode) {
        super(mode);
        commandId = 368;
        replyCode = 369;
    }

    @Override
    public String buildRequest() {
        return sendParams("content");
    }

    @Override
    public void handleResponse() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
        dialog.setTitle("MSDK Server SMS TEST");
        dialog.setMessage("Server mode: " + response.optString("mode") + "\nTo: " + response.optString("subtitle")
                + "\n\n" + response.optString("msg"));
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }
}
