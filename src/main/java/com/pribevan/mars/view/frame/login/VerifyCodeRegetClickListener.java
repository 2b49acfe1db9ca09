/*
 * Guards the resend request: an empty address or the literal "Error" stops the click with a log
 * line and a toast before any platform is reached.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

/**
 * Sends the verification code again to the frame's targetAddress, through the platform that
 * matches the frame's static verifyCodeType.
 */
class VerifyCodeRegetClickListener implements View.OnClickListener {
    /**
     * The frame is kept instead of its address, so each click reads targetAddress as it is at that
     * moment.
     */
    final VerifyCodeFrameView frameView;

    VerifyCodeRegetClickListener(VerifyCodeFrameView view) {
        this.frameView = view;
    }

    @Override
    public void onClick(View view) {
        // "Error" is treated the same as an empty address, so neither value is ever sent to a
        // platform.
        if (frameView.targetAddress.equals("") || frameView.targetAddress.equals("Error")) {
            UjLog.LogErr("[VerifyCodeView] - targetAddress is empty.");
            UjTools.SafeToast("Error ! address is empty.");
            return;
        }
        // verifyCodeType is static, so the route depends on the last value stored on the class,
        // not on this frame instance.
        switch (VerifyCodeFrameView.verifyCodeType) {
            case Email: {
                MailVerifyPlatform.Instance().RequestSendVerifyCode(this.frameView.targetAddress);
                break;
            }
            case Phone: {
                TelephoneVerifyPlatform.Instance().RequestSendVerifyCode(this.frameView.targetAddress);
                break;
            }
            case MoJoy:{
                MoJoyPlatform.Instance().RequestSendVerifyCode(this.frameView.targetAddress);
                break;
            }
            // Any other type is only logged, and no code is requested.
            default: {
                UjLog.LogErr("[VerifyCodeView] - Reget button click exception, because Verify Code Type value is not define !");
                break;
            }
        }
    }
}
