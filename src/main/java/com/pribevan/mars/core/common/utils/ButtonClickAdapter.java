/*
 * Adapts a dialog button click to UjMaterialAlertDialog.AlertDialogEvent. The button is reported
 * by the ButtonType fixed at construction, not by Android's which index.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;

class ButtonClickAdapter implements DialogInterface.OnClickListener {
    final UjMaterialAlertDialog owner;
    final UjMaterialAlertDialog.AlertDialogEvent listener;
    final UjMaterialAlertDialog.ButtonType buttonType;

    ButtonClickAdapter(UjMaterialAlertDialog owner, UjMaterialAlertDialog.AlertDialogEvent listener, UjMaterialAlertDialog.ButtonType buttonType) {
        this.owner = owner;
        this.listener = listener;
        this.buttonType = buttonType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClickEvent(buttonType);
    }
}
