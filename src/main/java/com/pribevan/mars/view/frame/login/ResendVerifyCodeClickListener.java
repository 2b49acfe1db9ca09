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
        if( !com.pribevan.mars.view.ViewManager.Instance().IsShowing()) return;
        if( com.pribevan.mars.view.ViewManager.Instance().GetCurrentIndex() == 999)
        {

            // Any path that does not resend and return ends in back() below, to the page where
            // the number or address is entered.
            switch ( VerifyCodeFrameView.verifyCodeType ){
                case Phone:
                    if( !frame.countdownFinished) {
                        frame.resendVerifyCode(); // 未倒數結束可直接按下重新發送
                        return;
                    }
                    break; // 倒數已結束，回到輸入頁
                case Email:
                    if(MailVerify.Instance().GetVerifyCodeExpiryTime()>0)
                        if(frame.resendVerifyCode()) return;
                    break;
                case MoJoy:
                    if(MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime()>0)
                        if(frame.resendVerifyCode()) return;
                    break;
            }
        }
        // Reached when the verify view is not current or no resend happened.
        com.pribevan.mars.view.ViewManager.Instance().Back();
    }
}
