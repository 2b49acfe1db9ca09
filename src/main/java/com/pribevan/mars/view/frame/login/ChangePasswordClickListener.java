/*
 * Handles the send tap of a ChangePasswordFrame: both password fields are checked with the
 * watchers' rules, and the change request goes to the Mars agent only when both checks pass.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Send: checks both fields, then asks the server to change the password.
 */
class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordFrame frame;

    ChangePasswordClickListener(ChangePasswordFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onClick(View view) {
        String password = String.valueOf(frame.passwordInput.getText());
        String confirm = String.valueOf(frame.confirmPasswordInput.getText());
        // Both errors are set before the test, so one tap shows every problem at once and a
        // passing check clears an old error.
        frame.passwordLayout.setError(PasswordTextWatcher.check(password));
        frame.confirmPasswordLayout.setError(ConfirmPasswordTextWatcher.check(password, confirm));
        if (frame.passwordLayout.getError() != null || frame.confirmPasswordLayout.getError() != null)
            return;
        // The request carries the password and its confirmation, in that order.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_PLAYERID_PASSWORD, new String[]{password, confirm});
    }
}
