package com.pribevan.mars.LocalNotification;

import com.pribevan.mars.core.common.PermissionManager;

/**
 * Hands the POST_NOTIFICATIONS answer (PermissionManager's code: 1 granted, 2 denied, 0 rationale)
 * to the game on channel "17". With repush the notifications in the history are then cancelled on the UI thread.
 */
class PermissionResultListener implements PermissionManager.PermissionListener {
    private final LocalNotificationMgr mgr;
    private final boolean repush;

    PermissionResultListener(LocalNotificationMgr mgr, boolean repush) {
        this.mgr = mgr;
        this.repush = repush;
    }

    @Override
    public void onPermissionResult(int code, String[] permissions) {
        mgr.sendMessage(String.valueOf(code));
        if (repush) {
            mgr.cancelAllFromHistoryOnUiThread();
        }
    }
}
