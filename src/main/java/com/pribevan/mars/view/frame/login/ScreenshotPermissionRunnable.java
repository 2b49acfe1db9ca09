/*
 * Takes a screenshot and shows warning_msg, first making sure the given permissions are held on
 * Android 6.0 (API 23) and later. Below that level no check is made. If the permissions are
 * missing, a permission dialog is shown with a PermissionDialogCallback that carries a
 * ScreenshotPermissionListener for the later result.
 */
package com.pribevan.mars.view.frame.login;

import android.os.Build;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

class ScreenshotPermissionRunnable implements Runnable {
    final LoginInputFrame loginInputFrame;
    final String[] permissions;

    ScreenshotPermissionRunnable(LoginInputFrame loginInputFrame, String[] permissions) {
        this.loginInputFrame = loginInputFrame;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // Runtime permissions start at API 23, so older devices go straight to the screenshot.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UjTools.Screenshot("", false);
            UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
        } else if (PermissionManager.Instance().CheckPermissions(this.permissions)) {
            UjTools.Screenshot("", false);
            UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
        } else {
            ScreenshotPermissionListener permissionListener = new ScreenshotPermissionListener(this);
            if (!PermissionManager.Instance().CheckPermissions(this.permissions)) {
                PermissionDialogCallback callback = new PermissionDialogCallback(this, permissionListener);
                UjMaterialAlertDialog.getInstance().createPermissionDialog(UjTools.GetStringResource("needpermission"), callback).show();
            } else {
                UjTools.Screenshot("", false);
                UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
            }
        }
    }
}
