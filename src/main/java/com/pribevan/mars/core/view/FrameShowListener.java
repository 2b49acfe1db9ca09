package com.pribevan.mars.core.view;

import android.content.DialogInterface;

/**
 * Tells the frame attached to the root dialog that the dialog is shown.
 */
class FrameShowListener implements DialogInterface.OnShowListener {
    final FrameManager manager;
    final Frame frame;

    FrameShowListener(FrameManager manager, Frame frame) {
        this.manager = manager;
        this.frame = frame;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        frame.onShow();
    }
}
