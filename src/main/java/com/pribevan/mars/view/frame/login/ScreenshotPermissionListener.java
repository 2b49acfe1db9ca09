/*
 * Handles the screenshot permission result. Result code 1 takes a screenshot and shows the warning
 * toast, and any other code does nothing.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Takes the screenshot once the storage permission is granted.
 */
class ScreenshotPermissionListener implements PermissionManager.PermissionListener {
    final ScreenshotPermissionRunnable runnable;

    ScreenshotPermissionListener(ScreenshotPermissionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPermissionResult(int code, String[] permissions) {
        if (code != 1)
            return;
        UjTools.Screenshot("", false);
        UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
    }
}
