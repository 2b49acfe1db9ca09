package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * Confirms the login screen's "password was changed" dialog (reply 56, id 32): the game is told
 * so that it can log in again.
 */
public class PasswordVersionListener implements UjMaterialAlertDialog.AlertDialogEvent {
    private final String errMsg;

    public PasswordVersionListener(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{errMsg});
    }
}
