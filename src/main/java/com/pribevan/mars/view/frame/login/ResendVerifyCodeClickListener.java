package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

class ResendVerifyCodeClickListener implements View.OnClickListener{

    final VerifyCodeFrameView frame;
    ResendVerifyCodeClickListener(VerifyCodeFrameView frame){
        this.frame = frame;
    }
    @Override
    public void onClick( View view) {
        // Ignored entirely when no view is showing.
        if( !com.pribevan.mars.view.ViewMgr.Instance().isShowing()) return;
        if( com.pribevan.mars.view.ViewMgr.Instance().isCurrentView(123) || com.pribevan.mars.view.ViewMgr.Instance().isCurrentView(127))
        {

            // Phone falls through to the email checks once its countdown has finished. Any path
            // that does not resend and return ends in back() below.
            switch ( VerifyCodeFrameView.verifyCodeType ){
                case Phone:
                    if( !frame.countdownFinished) {
                        frame.resendVerifyCode(); // 未倒數結束可直接按下重新發送
                        return;
                    }
                    // 倒數已結束，繼續往下檢查
                case Email:
                    if(MailVerify.Instance().GetVerifyCodeExpiryTime()>0)
                        if(frame.resendVerifyCode()) return;
                case MoJoy:
                    if(MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime()>0)
                        if(frame.resendVerifyCode()) return;
            }
        }
        // Reached when neither verify view is current or no resend happened.
        com.pribevan.mars.view.ViewMgr.Instance().back();
    }
}
