/*
 * Handles the unbind question for a linked platform row. The positive button reaches the host
 * through the row listener's delegate and unbinds the stored platform ID, and other buttons change
 * nothing.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

/**
 * The unbind question of a linked platform row: confirming unbinds it.
 */
class UnbindAlertListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final PlatformBindClickListener listener;
    final int platformId;

    UnbindAlertListener(PlatformBindClickListener listener, int platformId) {
        this.listener = listener;
        this.platformId = platformId;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        if (bt == UjMaterialAlertDialog.ButtonType.Positive)
            listener.delegate.host.unbindPlatform(platformId);
    }
}
