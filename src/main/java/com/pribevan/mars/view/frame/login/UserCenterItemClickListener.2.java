package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.cast.PolicyTextProvider;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.fanpage.FanPageEntry;
import com.pribevan.mars.core.fanpage.FanPageManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

/**
 * Handles a tap on a user-center row according to the row's menuType. Types not listed here (8 to
 * 11 and 13) do nothing.
 */
class UserCenterItemClickListener implements UJRViewAdapterBase.OnItemClickListener {
    final UserCenterFrameView frameView;

    UserCenterItemClickListener(UserCenterFrameView view) {
        this.frameView = view;
    }

    @Override
    public void onItemClick(View view, UJRViewHolder holder, int position) {
        // The cast holds because UserCenterFrameView fills this adapter only with
        // SingleUserCenterItem rows.
        SingleUserCenterItem item = (SingleUserCenterItem) this.frameView.adapter.getItem(position);
        switch (item.menuType) {
            case 0:
                FrameManager.Instance().showFrameWithoutHistory(122);
                break;
            case 1:
                FrameManager.Instance().showFrameWithoutHistory(121);
                break;
            case 2:
                MarsPlatform.OpenNewsPanel();
                break;
            case 3:
                // With no page list, the fixed fan page URL opens instead, titled with the same
                // text as menu entry 3.
                if(FanPageManager.Instance().getPages() == null) {
                    MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(3).getMenuTitle());
                }else if(FanPageManager.Instance().getPages().size() > 1) {
                    MarsPlatform.OpenFanPagePanel();
                }else{
                    // A single page is opened directly, without showing the picker panel.
                    FanPageEntry entry = FanPageManager.Instance().getPages().get(0);
                    FanPageManager.selectFanPage(entry);
                }
                break;
            case 4:
                // The UI flag and the post-login action are set before login starts, so customer
                // service opens once login completes.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                else
                {
                    PribevanPlatform.StartUJWeb((String) frameView.titleView.getText(),"", "5", "");
                }
                break;
            case 5:
                MarsPlatform.OpenFaqPanel();
                break;
            case 6:
                String policyText = PolicyTextProvider.Instance().getPrivacyPolicy(UjTools.GetSDKLanguage());
                UjLog.LogErr(policyText);
                this.frameView.openWebView(UjTools.GetStringResource("privacyPolicy"), policyText);
                break;
            case 7:
                String provisionText = PolicyTextProvider.Instance().getProvisionText(UjTools.GetSDKLanguage());
                this.frameView.openWebView(UjTools.GetStringResource("provisiontext"), provisionText);
                break;
            case 12:
                // Only CLIENT_UI_TYPE 1 selects frame 114; every other value shows 109.
                if (MarsDefine.CLIENT_UI_TYPE == 1) {
                    FrameManager.Instance().showFrameWithoutHistory(114);
                } else {
                    FrameManager.Instance().showFrameWithoutHistory(109);
                }

                break;
        }
    }
}
