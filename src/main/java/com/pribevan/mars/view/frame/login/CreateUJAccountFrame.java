package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Frame 101: creates a UJ (mobile-mail) account with an address and password and signs in with it.
 */
public class CreateUJAccountFrame extends AccountFormFrame {
    public CreateUJAccountFrame(Object[] args) {
        super("view_uj_account", "title_create_uj_account", args);
    }

    @Override
    void send() {
        String mail = input("Mail");
        String password = input("Password");
        if (checkMail(mail) & check("Password", PasswordTextWatcher.check(password)))
            request(MarsNetworkAgent.PROTOCOL_REQUEST_MOBILEMAILACCOUNT, mail, password);
    }
}
