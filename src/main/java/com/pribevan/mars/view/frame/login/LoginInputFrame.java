package com.pribevan.mars.view.frame.login;

import android.Manifest;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.frame.base.PanelFrameViewBase;

/**
 * Frame 110, the success frame: shows the player id and its password (args[0], after a password
 * change; else the one-click password of a new account) and takes the screenshot that
 * LoginMgr.DoScreenshot asks for. OK finishes: a new account's login success reaches the game
 * only now.
 */
public class LoginInputFrame extends PanelFrameViewBase {
    final boolean newAccount;

    public LoginInputFrame(Object[] args) {
        super("view_login_input", args);
        this.closable = false;
        this.newAccount = args == null || args.length == 0;
        String password = newAccount ? LoginMgr.Instance().GetOneClickPassword() : String.valueOf(args[0]);
        setTitle(UjTools.GetStringResource("title_account_info"));
        ((TextView) getView("textAccount")).setText(UjTools.GetStringResource("profile_player_id") + LoginMgr.Instance().GetPlayerID());
        ((TextView) getView("textPassword")).setText(UjTools.GetStringResource("password_label") + password);
        getView("btnConfirm").setOnClickListener(wrapClickListener(v -> finish()));
        // After the layout, so the screenshot holds the account; the flag is read then, since a new
        // account's login sets it only once this frame is shown.
        getView().postDelayed(() -> {
            if (LoginMgr.DoScreenshot) {
                LoginMgr.DoScreenshot = false;
                new ScreenshotPermissionRunnable(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).run();
            }
        }, 500);
        onViewsReady();
    }

    private void finish() {
        if (newAccount) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                    new String[]{LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
        }
        getViewManager().ChangeStep(0, null);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
