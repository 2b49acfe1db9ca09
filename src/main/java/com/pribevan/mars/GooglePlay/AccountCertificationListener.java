package com.pribevan.mars.GooglePlay;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * The confirm button of the dialog shown when a successful sign-in hands back no account: the
 * login fails with the Google status code. The proxy activity may already be finished.
 */
class AccountCertificationListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final GoogleLoginProxyActivity activity;
    final String statusCode;

    AccountCertificationListener(GoogleLoginProxyActivity activity, String statusCode) {
        this.activity = activity;
        this.statusCode = statusCode;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        UjLog.LogErr("[GoogleLoginProxyActivity] no account, status " + statusCode);
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{statusCode});
    }
}
