/*
 * Handles the clear-login-info dialog. On the positive button it blanks the stored player and
 * account IDs, then asks the login frame to log in with the stored type.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

/**
 * The clear-login-info dialog: confirming forgets the stored account, then logs in with the type.
 */
class PlatformUnlinkDialogListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final LoginMainFrame frame;
    final int loginType;

    PlatformUnlinkDialogListener(LoginMainFrame frame, int loginType) {
        this.frame = frame;
        this.loginType = loginType;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        if (bt != UjMaterialAlertDialog.ButtonType.Positive)
            return;
        // Both IDs are cleared before performLogin runs, so that login starts with empty IDs.
        LoginMgr.Instance().SetPlayerID("");
        LoginMgr.Instance().SetAccountID("");
        frame.performLogin(loginType);
    }
}
