package com.pribevan.mars.LocalNotification;

/**
 * Cancels every notification id in the history, on the UI thread.
 */
class CancelAllFromHistoryRunnable implements Runnable {
    private final LocalNotificationMgr mgr;

    CancelAllFromHistoryRunnable(LocalNotificationMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.cancelAllFromHistory();
    }
}
