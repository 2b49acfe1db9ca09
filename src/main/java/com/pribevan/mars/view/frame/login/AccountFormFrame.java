package com.pribevan.mars.view.frame.login;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.frame.base.FrameViewBase;

/**
 * A UJ-account form: fields "input<Field>" inside "inputLayout<Field>" and a send button that
 * runs send(). Its request runs under the login UI, so its success closes the screens.
 */
abstract class AccountFormFrame extends FrameViewBase {
    AccountFormFrame(String layoutName, String titleName, Object[] args) {
        super(layoutName, args);
        setTitle(UjTools.GetStringResource(titleName));
        getView("sendButton").setOnClickListener(wrapClickListener(v -> send()));
        onViewsReady();
    }

    abstract void send();

    String input(String field) {
        return String.valueOf(((TextView) getView("input" + field)).getText());
    }

    /** Shows error on the field (null clears it); true when there is none. */
    boolean check(String field, String error) {
        ((TextInputLayout) getView("inputLayout" + field)).setError(error);
        return error == null;
    }

    boolean checkMail(String mail) {
        return check("Mail", UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
    }

    static void request(int protocolId, String... params) {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocolId, params);
    }
}
