/*
 * Keeps the confirm field's error in step with typing, comparing the changed text with the current
 * new password.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Checks as it is typed that the confirmation matches the new password.
 */
class ConfirmPasswordTextWatcher implements TextWatcher {
    final ChangePasswordFrame frame;

    ConfirmPasswordTextWatcher(ChangePasswordFrame frame) {
        this.frame = frame;
    }

    /**
     * Null means the two match. Callers pass the result straight to setError, where null clears
     * the error.
     */
    static String check(String password, String confirm) {
        return password.equals(confirm) ? null : UjTools.GetStringResource("pwd_not_match");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is taken as the confirmation text and the password is read fresh from its input.
        frame.confirmPasswordLayout.setError(check(String.valueOf(frame.passwordInput.getText()), s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
