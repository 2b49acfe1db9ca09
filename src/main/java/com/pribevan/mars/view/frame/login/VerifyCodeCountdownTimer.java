/*
 * Countdown for the verify-code screen. Each tick works out the remaining seconds from the view's
 * expirySeconds and the timer's own tick count, then shows them through setCountdownText. For
 * email or MoJoy it also stores the absolute expiry second in that platform's static field. On
 * finish it clears the text, re-enables the send button and marks the countdown finished. Then, by
 * verify type, it either shows a timeout toast and finishes the SMS activity, or reveals the
 * resend hint.
 */
package com.pribevan.mars.view.frame.login;

import android.os.CountDownTimer;
import android.view.View;

import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import java.util.Locale;

class VerifyCodeCountdownTimer extends CountDownTimer {
    int elapsedSeconds =0;
    int remainingSeconds =0;
    final VerifyCodeFrameView view;
    final String countdownFormat;
    VerifyCodeCountdownTimer(VerifyCodeFrameView view,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.countdownFormat = " (%02d)";
    }

    public void onFinish() {
        view.setCountdownText("");
        view.sendCodeButton.setEnabled(true);
        // The resend click listener reads this flag: for phone codes, once it is true, a resend
        // click goes back to the input page.
        view.countdownFinished =true;
        switch ( VerifyCodeFrameView.verifyCodeType ){
            case Phone:
                String timeoutMessage = UjTools.GetStringResource("verifyCode_timeout");
                TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                UjTools.SafeToast( timeoutMessage );
                if (SMSProxyActivity.getInstance() != null)
                    SMSProxyActivity.getInstance().finish();
                break;
            case Email:
            case MoJoy:
                view.resendHint.setVisibility(View.VISIBLE);
                break;
        } // end switch
    }

    public void onTick(long millisUntilFinished) {

        // Counts ticks instead of using millisUntilFinished, so each tick is taken as one second,
        // clamped at 0. For example, with expirySeconds 60, after 3 ticks the remaining value is
        // 57 and the text shows " (57)".
        elapsedSeconds++;
        remainingSeconds = Math.max(0, (int)view.expirySeconds - elapsedSeconds );



        if (VerifyCodeFrameView.verifyCodeType == VerifyCodeFrameView.VerifyCodeType.Email) {
            // Remaining seconds plus the current epoch seconds gives the expiry instant, e.g. 57 +
            // 1000000 = 1000057.
            MailVerifyPlatform._tmpTime = remainingSeconds + System.currentTimeMillis() / 1000;
        } else if (VerifyCodeFrameView.verifyCodeType == VerifyCodeFrameView.VerifyCodeType.MoJoy) {
            MoJoyPlatform. _tmpTime = remainingSeconds + System.currentTimeMillis() / 1000;
        }

        String countdownStr = String.format(Locale.getDefault(), countdownFormat, remainingSeconds);
        view.setCountdownText(countdownStr);

    }
}
