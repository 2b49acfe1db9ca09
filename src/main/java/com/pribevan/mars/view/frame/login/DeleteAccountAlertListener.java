package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

/**
 * The delete-account warning: confirming asks the server to reset (delete) the account, after a
 * login when there is no session.
 */
class DeleteAccountAlertListener implements UjMaterialAlertDialog.AlertDialogEvent {
    final UserCenterItemClickListener listener;

    DeleteAccountAlertListener(UserCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClickEvent(UjMaterialAlertDialog.ButtonType bt) {
        if (bt != UjMaterialAlertDialog.ButtonType.Positive)
            return;
        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
            LoginMgr.Instance().RequestResetAccount();
        else
            listener.frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
    }
}
