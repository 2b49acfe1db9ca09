/*
 * Handles the send-code tap on LoginFrame's phone step: it checks the area and number fields, then
 * asks TelephoneVerify to send a code to the prefix plus the number and acts on the result code.
 * LoginFrame.busy blocks further taps once a request is pending.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjTools;

class PhoneVerifyClickListener implements View.OnClickListener {
    final LoginFrame loginFrame;

    PhoneVerifyClickListener(LoginFrame loginFrame) {
        this.loginFrame = loginFrame;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while an earlier send request is still waiting.
        if (this.loginFrame.busy)
            return;
        // Both empty checks run before the error test, so an error already showing on either field
        // from earlier also stops the send.
        if (this.loginFrame.areaLayout.getEditText().getText().toString().isEmpty())
            this.loginFrame.areaLayout.setError(UjTools.GetStringResource("phone_area_please_select"));
        if (this.loginFrame.phoneLayout.getEditText().getText().toString().isEmpty())
            this.loginFrame.phoneLayout.setError(UjTools.GetStringResource("phone_number_hint"));
        if (this.loginFrame.areaLayout.getError() != null || this.loginFrame.phoneLayout.getError() != null) {
            // When the area is fine but the number is not, and the area is not optional, focus
            // moves to the number field.
            if (!this.loginFrame.areaOptional && this.loginFrame.areaLayout.getError() == null)
                this.loginFrame.focusPhoneNumber();
            this.loginFrame.refreshState();
            return;
        }
        // The number sent is buildPhonePrefix(countryCode) followed by the text typed in the phone
        // field.
        int sendCodeRet = TelephoneVerify.Instance().RequestSendVerifyCode(this.loginFrame.buildPhonePrefix(this.loginFrame.countryCode) + this.loginFrame.phoneLayout.getEditText().getText().toString());
        // Result 0 waits for the server's answer, 6 and 2 are handled here; any other result
        // leaves the frame unchanged.
        switch (sendCodeRet) {
            case 0:
                this.loginFrame.busy = true;
                break;
            case 6:
                this.loginFrame.showVerifyStep();
                break;
            case 2:
                this.loginFrame.phoneLayout.setError(UjTools.GetStringResource("phone_verify_format_prompt"));
                this.loginFrame.refreshState();
                break;
        }
    }
}
