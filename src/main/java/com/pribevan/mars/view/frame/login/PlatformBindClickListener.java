/*
 * Touch listener on a platform icon in the login list. It darkens the icon while pressed and acts
 * on release: for a bound platform it offers to unbind, otherwise it starts binding or warns that
 * the platform is unavailable. It reads the platform ID from its item, and it reaches the host
 * frame through the delegate for both tinting and binding. Every path returns false, so the touch
 * stream still reaches the list's scrolling.
 */
package com.pribevan.mars.view.frame.login;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

class PlatformBindClickListener implements View.OnTouchListener {
    final SinglePlatformItem item;
    final LoginPlatformItemDelegate delegate;

    PlatformBindClickListener(LoginPlatformItemDelegate delegate, SinglePlatformItem item) {
        this.delegate = delegate;
        this.item = item;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // CANCEL and UP go on to clearing the tint below; other actions such as MOVE leave it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press feedback is a semi-transparent black tint with alpha 0x77, which is
                // removed below on UP or CANCEL.
                delegate.host.setPressedTint(((ImageButton) view).getDrawable(), 0x77000000);
                return false;//直接返回false，不影响recyclerview上下滚动
            case MotionEvent.ACTION_CANCEL :
                break;
            case MotionEvent.ACTION_UP:
                // 这个属性是平台的
                int bindID = item.platformID;
                // A bound platform only gets a confirm/cancel dialog whose listener is given the
                // ID, so nothing is unbound unless the user confirms. Platform ID 9 is bound
                // without the registration check that other IDs need.
                if (LoginMgr.Instance().IsBindPlatform(bindID)) {
                    // 已经绑定的话
                    // 显示提示，是否要取消绑定
                    String title = UjTools.GetStringResource("unbind_alert_title");
                    String message = UjTools.GetStringResource("user_center_already_linked_msg");
                    String right = UjTools.GetStringResource("UjAlertDialogConfirm");
                    String left = UjTools.GetStringResource("UjAlertDialogCancel");
                    UnbindAlertListener listener = new UnbindAlertListener(this, bindID);
                    UjMaterialAlertDialog.getInstance().createAlert(title, message, listener).setPositiveButton(right).setNeutralButton(left).show();

                } else if (bindID == 9 || PlatformMgr.Instance().isRegister(bindID)) {
                    // 直接绑定帐号
                    // 需要判断是否有平台存在，有才进行运行。
                    delegate.host.bindPlatform(bindID);
                } else {
                    // 运行错误
                    UjLog.LogWarn("Platform[" + bindID + "] not initialized yet.");
                    // Neither bound nor registered: a log line and this toast are the only
                    // outcome, and no binding is attempted.
                    UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                }
                break;
            default:
                return false;
        }

        // Reached only after UP or CANCEL, because DOWN and the default case return early, so this
        // is where the tint set on DOWN is removed.
        delegate.host.clearPressedTint(((ImageButton) view).getDrawable());
        return false;//直接返回false，不影响recyclerview上下滚动
    }
}
