/*
 * Checks the email field of EmailBindFrame on every keystroke and sets or clears the error shown
 * on its emailLayout.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribevan.mars.core.common.utils.UjTools;

class EmailFieldTextWatcher implements TextWatcher {
    final EmailBindFrame emailBindFrame;

    EmailFieldTextWatcher(EmailBindFrame emailBindFrame) {
        this.emailBindFrame = emailBindFrame;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field counts as valid, so the error clears once everything is deleted; any
        // non-empty text that IsEmailAddress rejects shows MailFormatError.
        if (!UjTools.IsEmailAddress(s.toString()) && !s.toString().equals(""))
            this.emailBindFrame.emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
         else
            this.emailBindFrame.emailLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
