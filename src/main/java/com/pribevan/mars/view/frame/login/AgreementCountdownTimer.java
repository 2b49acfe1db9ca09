/*
 * Counts down on a ReconfirmAgreementFrame, writing the whole seconds left into its countdown text
 * on each tick, then hiding that text and enabling its agree button.
 */
package com.pribevan.mars.view.frame.login;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Shows the seconds left before Agree may be pressed, then enables it.
 */
class AgreementCountdownTimer extends CountDownTimer {
    final ReconfirmAgreementFrame frame;

    AgreementCountdownTimer(ReconfirmAgreementFrame frame, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.frame = frame;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so 1500 ms left shows 2 and 1000 ms shows 1.
        frame.countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        frame.countdownText.setVisibility(View.INVISIBLE);
        frame.agreeButton.setEnabled(true);
    }
}
