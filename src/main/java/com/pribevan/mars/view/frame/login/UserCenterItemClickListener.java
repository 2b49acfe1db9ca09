/*
 * Click handler for the user-center menu. It looks up the clicked item by position in the frame's
 * adapter and dispatches on the item's numeric menu type to open views, panels, web pages or
 * dialogs. Several entries need a logged-in player; when the player is not logged in, they call
 * the frame's requestLogin with an action to run after login. Positions at or past the adapter's
 * end, and menu types the switch does not list, do nothing.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.cast.PolicyTextProvider;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.fanpage.FanPageEntry;
import com.pribevan.mars.core.fanpage.FanPageManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

class UserCenterItemClickListener implements UJRViewAdapterBase.OnItemClickListener {
    final UserCenterFrameView frame;
    UserCenterItemClickListener(UserCenterFrameView frame){this.frame=frame;}
    @Override
    public void onItemClick(View view, UJRViewHolder holder, int position) {
        // Drops clicks on positions the adapter no longer holds, e.g. with 5 items, position 5
        // returns at once.
        if(position >= frame.adapter.getItemCount())
            return;

        SingleUserCenterItem singleitem = frame.adapter.getItem(position);

        boolean is_login_success =
                LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);
        switch (singleitem.menuType) {
            // Menu types 0 and 1 open views 122 and 121 without adding them to the back history.
            case 0:
                ViewManager.Instance().showFrameWithoutHistory(122);
                break;
            case 1:
                ViewManager.Instance().showFrameWithoutHistory(121);
                break;
            case 2:
                MarsPlatform.OpenNewsPanel();
                break;
            case 3:
                // Fan page choice: with no page list it opens the fixed fan page URL, with more
                // than one page it opens a picker, and otherwise it selects the first page
                // directly.
                if(FanPageManager.Instance().getPages() == null) {
                    // A temporary item of type 3 is built only to reuse its menu title for the
                    // page.
                    MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(3).getMenuTitle());
                }else if(FanPageManager.Instance().getPages().size() > 1) {
                    MarsPlatform.OpenFanPagePanel();
                }else{
                    FanPageEntry entry = FanPageManager.Instance().getPages().get(0);
                    FanPageManager.selectFanPage(entry);
                }
                break;
            case 4:
                // Unlike cases 8 to 11, which require LOGIN_SUCCESS, this asks for login only in
                // the NOT_LOGIN state, so any other state opens customer service directly.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                }
                else
                {
                    // The frame's current title text is passed as the page title.
                    PribevanPlatform.StartUJWeb(frame.titleView.getText().toString(),"", "5", "");
                }
                break;
            case 5:
                MarsPlatform.OpenFaqPanel();
                break;
            case 6:
                // Privacy and provision texts come from PolicyTextProvider for the SDK language
                // and are shown in the frame's web view under a localized title.
                String policyText = PolicyTextProvider.Instance().getPrivacyPolicy(UjTools.GetSDKLanguage());
                UjLog.LogErr(policyText);
                this.frame.openWebView(UjTools.GetStringResource("privacyPolicy"), policyText);
                break;
            case 7:
                String provisionText = PolicyTextProvider.Instance().getProvisionText(UjTools.GetSDKLanguage());
                this.frame.openWebView(UjTools.GetStringResource("provisiontext"), provisionText);
                break;
            case 8://modify password
                //跳转到目标页面
                if (is_login_success) {//快速登录帐号
                    // Uses ShowView, unlike menu types 0 and 1, which open their views without
                    // history.
                    ViewManager.Instance().ShowView(119);
                } else {
                    frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                }
                break;
            case 9://手机验证
                if (is_login_success) {
                    // 进入验证页面
                    TelephoneVerify.Instance().SwitchToView();
                } else {
                    //進行登入
                    frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                }
                break;
            case 10://email验证
                if (is_login_success) {
                    MailVerify.Instance().SwitchToView();
                } else {
                    //進行登入
                    frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
                }
                break;
            case 11://MoJoy邮箱验证
                if (is_login_success) {
                    MoJoyMailVerify.Instance().SwitchToView();
                } else {
                    //進行登入
                    frame.requestLogin(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
                }
                break;
            case 12://切换绑定
                // With no bound platform, the player first sees a three-button warning whose
                // listener is given this handler; with a bound platform, switching starts at once.
                if (!LoginMgr.Instance().IsBindAnyPlatform()) {
                    SwitchAccountWarningListener listener = new SwitchAccountWarningListener(this);
                    String title = UjTools.GetStringResource("switch_account_warning_title");
                    String message = UjTools.GetStringResource("switch_account_warning_content");
                    UjMaterialAlertDialog.getInstance().createAlert(title, message, listener).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm")).setNegativeButton(UjTools.GetStringResource("switch_binding_button_title")).setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel")).show();
                } else {
                    frame.switchBinding();
                }
                break;
            case 13://刪除帳號
                // Deletion always goes through a danger-styled confirm dialog, and nothing is
                // deleted in this method itself.
                DeleteAccountAlertListener listener = new DeleteAccountAlertListener(this);
                UjMaterialAlertDialog.getInstance().createAlert(UjTools.GetStringResource("title_delete_acc"), UjTools.GetStringResource("delete_account_warning_content"),
                        "MarsWidget.Light.Dialog.Danger", listener).setPositiveButton(UjTools.GetStringResource("delete_account_button_title"))
                        .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel")).show();
                break;
        }
    }

}
