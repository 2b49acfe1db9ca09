package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.view.ViewManager;

/**
 * Confirms the "change your mail account's password now" prompt after login: opens the change
 * password view (105).
 */
public class ConfirmDialogListener implements UjMaterialAlertDialog.AlertDialogEvent {
    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        if (bt == UjMaterialAlertDialog.ButtonType.Positive)
            ViewManager.Instance().ShowView(105);
    }
}
