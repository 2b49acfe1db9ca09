package com.pribevan.mars.core.view;

import android.content.DialogInterface;

/**
 * Tells the frame attached to the root dialog that the dialog is dismissed.
 */
class FrameDismissListener implements DialogInterface.OnDismissListener {
    final FrameManager manager;
    final Frame frame;

    FrameDismissListener(FrameManager manager, Frame frame) {
        this.manager = manager;
        this.frame = frame;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        frame.onHide();
    }
}
