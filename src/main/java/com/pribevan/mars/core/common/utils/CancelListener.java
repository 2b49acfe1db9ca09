/*
 * Forwards to OnCancel on the ShowAlertDialogTask's listener. The listener is read from the task
 * when the event happens, not stored here.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;

/**
 * The cancel button and cancelling the dialog both raise OnCancel.
 */
class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ShowAlertDialogTask task;

    CancelListener(ShowAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.listener.OnCancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.listener.OnCancel();
    }
}
