/*
 * Signs in with a UJ account. A send whose mail passes the format check goes out with the password
 * as a mobile-mail login request.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Frame 102: signs in with a UJ (mobile-mail) account.
 */
public class LoginUJAccountFrame extends AccountFormFrame {
    public LoginUJAccountFrame(Object[] args) {
        super("view_uj_account", "title_login_uj_account", args);
    }

    @Override
    void send() {
        String mail = input("Mail");
        // Only the address is checked; the password is sent as typed.
        if (checkMail(mail))
            request(MarsNetworkAgent.PROTOCOL_LOGIN_MOBILEMAILACCOUNT, mail, input("Password"));
    }
}
