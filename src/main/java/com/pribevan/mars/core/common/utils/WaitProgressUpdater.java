/*
 * Runnable that puts a WaitProgress into its waiting display: the spinner is hidden, the overlay
 * is shown, and the text comes from a pending message or the "Waiting" string resource.
 */
package com.pribevan.mars.core.common.utils;

import android.view.View;

class WaitProgressUpdater implements Runnable {
    final WaitProgress progress;

    WaitProgressUpdater(WaitProgress progress) {
        this.progress = progress;
    }
    @Override
    public void run() {
        if(progress.spinner!= null)
            progress.spinner.setVisibility(View.INVISIBLE);
        if(progress.overlay != null)
            progress.overlay.setVisibility(View.VISIBLE);
        if(progress.textView != null)
        {
            // Clearing the flag shows the pending message only once; later runs fall back to the
            // resource text.
            if(progress.messagePending) {
                progress.messagePending = false;
                progress.textView.setText(progress.message);
            }
            else {
                progress.textView.setText(UjTools.GetStringResource("Waiting"));
            }
        }
    }
}
