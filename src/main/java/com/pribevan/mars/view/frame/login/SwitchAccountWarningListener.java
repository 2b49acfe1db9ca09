package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.view.ViewManager;

/**
 * The warning before switching an account that has no platform bound: confirm switches anyway,
 * the switch-binding button opens the binding panel instead.
 */
class SwitchAccountWarningListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final UserCenterItemClickListener listener;

    SwitchAccountWarningListener(UserCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        if (bt == UjMaterialAlertDialog.ButtonType.Positive)
            listener.frame.switchBinding();
        else if (bt == UjMaterialAlertDialog.ButtonType.Negative)
            ViewManager.Instance().showFrameWithoutHistory(122);
    }
}
