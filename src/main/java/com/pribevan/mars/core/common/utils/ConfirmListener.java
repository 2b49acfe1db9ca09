/*
 * Forwards a confirm click to OnConfirm on the task's listener, read from the task when the click
 * happens.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
    final ShowAlertDialogTask task;

    ConfirmListener(ShowAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.listener.OnConfirm();
    }
}
