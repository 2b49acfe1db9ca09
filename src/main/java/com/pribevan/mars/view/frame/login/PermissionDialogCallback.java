/*
 * Handles the permission-explanation dialog. Only the positive button asks PermissionManager for
 * the screenshot runnable's first permission, and the screenshot listener gets the result.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

/**
 * The permission explanation: confirming asks for the screenshot's permission.
 */
class PermissionDialogCallback implements UjMaterialAlertDialog.AlertDialogEvent {
    final ScreenshotPermissionRunnable runnable;
    final ScreenshotPermissionListener listener;

    PermissionDialogCallback(ScreenshotPermissionRunnable runnable, ScreenshotPermissionListener listener) {
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        // Only index 0 of the runnable's permissions array is requested, so that array must not be
        // empty.
        if (bt == UjMaterialAlertDialog.ButtonType.Positive)
            PermissionManager.Instance().RequestPermission(runnable.permissions[0], listener);
    }
}
