package com.pribevan.mars.core.net;

import android.os.CountDownTimer;

/**
 * Ends a request that runs too long: the task turns quiet and its connection is dropped, so it
 * finishes as an I/O error.
 */
class RequestTimeoutTimer extends CountDownTimer {
    private final NetworkRequestManager.HttpRequestTask task;

    RequestTimeoutTimer(NetworkRequestManager.HttpRequestTask task, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.task = task;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        task.quiet = true;
        if (task.connection != null)
            task.connection.disconnect();
    }
}
