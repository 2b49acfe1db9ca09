package com.pribevan.mars.view.frame.login;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.frame.base.FrameViewBase;

/**
 * Frame 127: the mail address to send a bind code to (MailVerify). A malformed address is
 * refused by the form and nothing is sent.
 */
public class EmailBindFrame extends FrameViewBase {
    final TextInputLayout emailLayout;
    final TextInputEditText emailInput;

    public EmailBindFrame(Object[] args) {
        this(args, "title_email_bind");
        emailInput.addTextChangedListener(new EmailFieldTextWatcher(this));
    }

    protected EmailBindFrame(Object[] args, String title) {
        super("view_email_bind", args);
        setTitle(UjTools.GetStringResource(title));
        VerifyCodeListener.install();
        emailLayout = (TextInputLayout) findViewByName("email_layout");
        emailInput = (TextInputEditText) findViewByName("email_input");
        findViewByName("email_send_code").setOnClickListener(wrapClickListener(v -> send()));
        completeSetup();
    }

    private void send() {
        String mail = emailInput.getText().toString().trim();
        if (!UjTools.IsEmailAddress(mail)) {
            emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        requestCode(mail);
    }

    /** Sends the code; the address is kept for the code page. */
    protected int requestCode(String mail) {
        MailVerify.SetEmailAddressCache(mail);
        return MailVerifyPlatform.Instance().RequestSendVerifyCode(mail);
    }
}
