/*
 * Completion callback for a Google access revoke. When the task ends, it writes one info log line
 * saying whether the revoke succeeded and does nothing else.
 */
package com.pribevan.mars.GooglePlay;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Logs how a revoke of the Google access ended.
 */
class RevokeAccessListener implements OnCompleteListener<Void> {
    final GoogleLoginProxyActivity activity;

    RevokeAccessListener(GoogleLoginProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // isSuccessful is false both when the task failed and when it was cancelled.
        UjLog.LogInfo("[GoogleLoginProxyActivity] revokeAccess successful:" + task.isSuccessful());
    }
}
