package com.pribevan.mars.LocalNotification;

/**
 * Asks for the notification permission on the UI thread, with repush on.
 */
class PermissionRequestRunnable implements Runnable {
    private final LocalNotificationMgr mgr;

    PermissionRequestRunnable(LocalNotificationMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.requestPermission(true);
    }
}
