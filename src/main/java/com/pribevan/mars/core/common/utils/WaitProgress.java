/*
 * Singleton holding the wait overlay's current spinner, message view and overlay, which
 * WaitProgressManager's createDialog fills in and swaps as its dialogs show, plus a message stored
 * for a later update. ShowProgress and DismissProgress forward to WaitProgressManager.
 */
package com.pribevan.mars.core.common.utils;

import android.view.View;
import android.widget.TextView;

/**
 * The views of the wait overlay that WaitProgressManager shows, and the message for it.
 */
public class WaitProgress {
    /**
     * Created lazily, without locking.
     */
    private static WaitProgress instance = null;

    View spinner = null;
    View overlay = null;
    TextView textView = null;
    boolean messagePending = false;
    String message = "";

    public static WaitProgress Instance() {
        if (instance == null)
            instance = new WaitProgress();

        return instance;
    }

    public void SetProgressMessage(String message) {
        this.message = message;
        messagePending = true;
    }

    public void ShowProgress() {
        WaitProgressManager.Instance().show(new WaitProgressUpdater(this));
    }

    public void DismissProgress() {
        WaitProgressManager.Instance().Dismiss(0);
    }
}
