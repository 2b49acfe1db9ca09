/*
 * Validates EmailBindFrame2's email input as it changes and shows or clears MailFormatError on
 * that frame's emailLayout.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribevan.mars.core.common.utils.UjTools;

class EmailTextWatcher implements TextWatcher {
    final EmailBindFrame2 emailBindFrame2;

    EmailTextWatcher(EmailBindFrame2 emailBindFrame2) {
        this.emailBindFrame2 = emailBindFrame2;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank input is not flagged, so the error disappears when the field is cleared; only
        // non-empty text failing IsEmailAddress sets the error.
        if (!UjTools.IsEmailAddress(s.toString()) && !s.toString().equals("")) {
            this.emailBindFrame2.emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
        } else {
            this.emailBindFrame2.emailLayout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
