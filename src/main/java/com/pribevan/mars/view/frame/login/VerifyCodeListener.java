package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.view.Frame;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.ViewManager;

/**
 * The verification screens' listener on TelephoneVerify, MailVerify and MoJoyMailVerify: a code on
 * its way opens (or restarts) the code page while those screens show, a bind closes the screens, a
 * wrong code clears the entry, and a status refreshes the link marks. A code that the game asked
 * for through the APIs alone, and a bound phone's pass-check code, open nothing.
 */
class VerifyCodeListener implements TelephoneVerify.TelephoneVerifyCallback, MailVerify.MailVerifyCallback,
        MoJoyMailVerify.VerifyCallback {
    private static final VerifyCodeListener instance = new VerifyCodeListener();

    static void install() {
        TelephoneVerify.Callback = instance;
        MailVerify.Callback = instance;
        MoJoyMailVerify.Callback = instance;
    }

    private static void codeSent(VerifyCodeFrameView.VerifyCodeType type) {
        Frame shown = ViewManager.Instance().IsShowing() ? ViewManager.Instance().getCurrentFrame() : null;
        if (!(shown instanceof LoginFrame || shown instanceof EmailBindFrame || shown instanceof VerifyCodeFrameView))
            return;
        VerifyCodeFrameView frame = VerifyCodeFrameView.getCurrent();
        if (frame != null) {
            frame.startCountdown();
        } else {
            VerifyCodeFrameView.verifyCodeType = type;
            ViewManager.Instance().ShowFrame(999);
        }
    }

    private static void sendDone() {
        Frame frame = ViewManager.Instance().getCurrentFrame();
        if (frame instanceof LoginFrame)
            ((LoginFrame) frame).busy = false;
    }

    private static void bound() {
        ViewManager.Instance().ChangeStep(0, null);
    }

    private static void wrongCode() {
        VerifyCodeFrameView frame = VerifyCodeFrameView.getCurrent();
        if (frame != null)
            frame.reset();
    }

    private static void statusChanged() {
        if (ViewManager.Instance().IsShowing())
            ViewManager.Instance().refreshAllFrames();
    }

    @Override public void onSendStarted() {
        sendDone();
        if (!TelephoneVerify.Instance().IsBind()) // a bound phone is sent pass-check codes only
            codeSent(VerifyCodeFrameView.VerifyCodeType.Phone);
    }
    @Override public void onSendFailed() { sendDone(); }
    @Override public void onSendRejected() { sendDone(); }
    @Override public void onStatusSent() { statusChanged(); }
    @Override public void onBindSucceeded() { bound(); }
    @Override public void onBindFailed() { wrongCode(); }
    @Override public void onVerifyStatusReset() { }

    @Override public void onVerifyCodeSending() { codeSent(VerifyCodeFrameView.VerifyCodeType.Email); }
    @Override public void onCodeSending() { codeSent(VerifyCodeFrameView.VerifyCodeType.MoJoy); }
    @Override public void onVerifySuccess() { bound(); }
    @Override public void onVerifyFailed() { wrongCode(); }
    @Override public void onStatusUpdated() { statusChanged(); }
    @Override public void onStatusUpdate() { statusChanged(); }
    @Override public void onNumberRepeated() { }
    @Override public void onNumberRepeat() { }
    @Override public void onSendCodeFailed() { }
    @Override public void onLocked() { }
}
