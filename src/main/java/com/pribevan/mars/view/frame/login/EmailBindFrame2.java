package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MoJoyPlatform;

/**
 * Frame 128: the MoJoy mail address to send a bind code to (MoJoyMailVerify).
 */
public class EmailBindFrame2 extends EmailBindFrame {
    public EmailBindFrame2(Object[] args) {
        super(args, "title_mojoy_email_bind");
        emailInput.addTextChangedListener(new EmailTextWatcher(this));
    }

    @Override
    protected int requestCode(String mail) {
        MoJoyMailVerify.SetEmailAddressCache(mail);
        return MoJoyPlatform.Instance().RequestSendVerifyCode(mail);
    }
}
