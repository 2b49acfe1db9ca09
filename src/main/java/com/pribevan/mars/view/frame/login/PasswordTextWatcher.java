package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Checks the new password as it is typed.
 */
class PasswordTextWatcher implements TextWatcher {
    static final int MIN_LENGTH = 6;
    static final int MAX_LENGTH = 20;
    final ChangePasswordFrame frame;

    PasswordTextWatcher(ChangePasswordFrame frame) {
        this.frame = frame;
    }

    /** The error for a new password, or null when it is fine. */
    static String check(String password) {
        if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH)
            return UjTools.GetStringResource("pwd_length_error");
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        frame.passwordLayout.setError(check(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
