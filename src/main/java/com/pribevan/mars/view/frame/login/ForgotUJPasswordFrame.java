package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Frame 104: asks for a new password of a UJ (mobile-mail) account, sent to its address.
 */
public class ForgotUJPasswordFrame extends AccountFormFrame {
    public ForgotUJPasswordFrame(Object[] args) {
        super("view_forgot_password", "title_forgot_password", args);
    }

    @Override
    void send() {
        String mail = input("Mail");
        if (checkMail(mail))
            request(MarsNetworkAgent.PROTOCOL_FORGOT_MOBILEMAILACCOUNT, mail);
    }
}
