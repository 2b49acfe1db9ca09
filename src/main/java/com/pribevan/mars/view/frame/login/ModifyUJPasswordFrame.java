/*
 * Reads the mail and both password fields, and sends the password-change request only when the
 * mail and the new password pass their checks.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Frame 105: changes the password of the signed-in player's UJ (mobile-mail) account.
 */
public class ModifyUJPasswordFrame extends AccountFormFrame {
    public ModifyUJPasswordFrame(Object[] args) {
        super("view_modify_uj_password", "title_change_pwd", args);
    }

    @Override
    void send() {
        String mail = input("Mail");
        String password = input("NewPassword");
        // The single & runs both checks even when the mail check fails, so the new password is
        // still checked.
        if (checkMail(mail) & check("NewPassword", PasswordTextWatcher.check(password)))
            request(MarsNetworkAgent.PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD, mail, input("Password"), password);
    }
}
