package com.pribevan.mars.GooglePlay;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * The confirm button of the dialog shown when the sign-in fails: the login fails with the Google
 * status code. The proxy activity has already been finished by its sign-out.
 */
class ErrorDialogListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final GoogleLoginProxyActivity activity;
    final String statusCode;
    final String statusMessage;

    ErrorDialogListener(GoogleLoginProxyActivity activity, String statusCode, String statusMessage) {
        this.activity = activity;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        UjLog.LogErr("[GoogleLoginProxyActivity] sign-in failed: " + statusCode + " " + statusMessage);
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{statusCode});
    }
}
