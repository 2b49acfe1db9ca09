/*
 * Completion callback for a Google sign-out. It reports only success or not in one info log line
 * and takes no further action on failure.
 */
package com.pribevan.mars.GooglePlay;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Logs how a Google sign-out ended.
 */
class SignOutListener implements OnCompleteListener<Void> {
    final GoogleLoginProxyActivity activity;

    SignOutListener(GoogleLoginProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // isSuccessful is false both when the task failed and when it was cancelled.
        UjLog.LogInfo("[GoogleLoginProxyActivity] signOut successful:" + task.isSuccessful());
    }
}
