/*
 * Shows the code-entry panel for the channel that verifyCodeType names. It reads the target
 * address from that channel's cache and builds one cell per digit. The code input holds the
 * digits: its watcher redraws the cells on every change, and verify sends its text to the platform
 * matching the type. startCountdown reads the code's lifetime from that same platform and restarts
 * the timer, both at construction and whenever a new code is announced. verifyCodeType is static
 * and read in the constructor, so it must be set before the frame is built.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.Frame;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.PanelFrameViewBase;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeEditText;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;

/**
 * Frame 999: entry of the code sent to the phone (Phone), the mail address (Email) or the MoJoy
 * mail address (MoJoy), with a countdown of the code's lifetime, resend and verify.
 */
public class VerifyCodeFrameView extends PanelFrameViewBase {
    public enum VerifyCodeType { Email, Phone, MoJoy }

    /** What the frame verifies; set before it is shown. */
    public static VerifyCodeType verifyCodeType = VerifyCodeType.Phone;

    /**
     * Sets both the number of cells and the minimum length verify accepts.
     */
    static final int CODE_LENGTH = 6;

    /**
     * Filled from the channel's cache in the constructor, and the address that resendVerifyCode
     * asks a new code for.
     */
    String targetAddress = "";
    long expirySeconds;
    /**
     * Reset to false each time startCountdown begins a new countdown.
     */
    boolean countdownFinished;
    final Button sendCodeButton;
    final View resendHint;
    final VerifyCodeEditText codeInput;
    private final TextView countdownText;
    private final VerifyCodeTextView[] cells = new VerifyCodeTextView[CODE_LENGTH];
    private VerifyCodeCountdownTimer timer;

    public VerifyCodeFrameView(Object[] args) {
        super("view_verify_code", args);
        setTitle(UjTools.GetStringResource("title_verify_code"));
        // Points the verify callbacks at the shared listener. Later code announcements then
        // restart this frame's countdown instead of opening a second code page.
        VerifyCodeListener.install();
        // Phone sets no prefix label, while both mail types show their cached prefix followed by a
        // dash.
        switch (verifyCodeType) {
            case Phone:
                targetAddress = TelephoneVerify.GetPhoneNumberCache();
                break;
            case Email:
                targetAddress = MailVerify.GetEmailAddressCache();
                ((TextView) findViewByName("vc_prefix")).setText(MailVerify.GetPrefixCache() + "-");
                break;
            case MoJoy:
                targetAddress = MoJoyMailVerify.GetEmailAddressCache();
                ((TextView) findViewByName("vc_prefix")).setText(MoJoyMailVerify.GetPrefixCache() + "-");
                break;
        }
        ((TextView) findViewByName("vc_target")).setText(UjTools.GetStringResource("verify_code_sent_to") + targetAddress);
        countdownText = (TextView) findViewByName("vc_countdown");
        resendHint = findViewByName("vc_resend_hint");
        sendCodeButton = (Button) findViewByName("vc_send_code");
        codeInput = (VerifyCodeEditText) findViewByName("vc_code_input");

        LinearLayout cellRow = (LinearLayout) findViewByName("vc_cells");
        // Cells are created in code, so the layout's cell row must start empty or extra views stay
        // beside them.
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i] = new VerifyCodeTextView(cellRow.getContext());
            cellRow.addView(cells[i]);
        }
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        sendCodeButton.setOnClickListener(wrapClickListener(new VerifyCodeRegetClickListener(this)));
        findViewByName("vc_resend").setOnClickListener(wrapClickListener(new ResendVerifyCodeClickListener(this)));
        findViewByName("vc_confirm").setOnClickListener(wrapClickListener(v -> verify()));
        // Draws the empty cells with focus on the first one before any input.
        showCode("");
        startCountdown();
        // The SMS proxy activity starts only for phone codes on devices with Google Play services,
        // and onClose finishes it.
        if (verifyCodeType == VerifyCodeType.Phone && UjTools.IsGooglePlayServicesAvailable(MarsMain.Instance().GetContext()))
            MarsMain.Instance().GetActivity().startActivity(new Intent(MarsMain.Instance().GetActivity(), SMSProxyActivity.class));
        completeSetup();
    }

    /** Restarts the countdown from the code's remaining lifetime; runs again after a new code. */
    void startCountdown() {
        // Cancels the old timer first so that two countdowns never tick at once after a new code.
        if (timer != null)
            timer.cancel();
        switch (verifyCodeType) {
            case Phone:
                expirySeconds = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                break;
            case Email:
                expirySeconds = MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                break;
            case MoJoy:
                expirySeconds = MoJoyPlatform.Instance().GetVerifyCodeExpiryTime();
                break;
        }
        countdownFinished = false;
        // The send-code button stays disabled and the resend hint hidden while this countdown
        // runs.
        sendCodeButton.setEnabled(false);
        resendHint.setVisibility(View.GONE);
        // Example: a 300-second lifetime gives 300000 ms, counted down in 1000 ms ticks.
        timer = new VerifyCodeCountdownTimer(this, expirySeconds * 1000, 1000);
        timer.start();
    }

    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i].setText(i < code.length() ? code.substring(i, i + 1) : "");
            // Example: for code "123" cells 0 to 2 show 1, 2 and 3 and cell 3 has focus. For
            // "123456", min(6, 5) keeps focus on the last cell. For an empty code, cell 0 has
            // focus.
            cells[i].setFocus(i == Math.min(code.length(), CODE_LENGTH - 1));
        }
    }

    void setCountdownText(String text) {
        // An empty text clears the label instead of showing the time-left prefix alone.
        countdownText.setText(text.isEmpty() ? "" : UjTools.GetStringResource("verify_code_time_left") + text);
    }

    /** Fills in a code read elsewhere (the SMS the player received). */
    public static void fillCode(String code) {
        // Does nothing unless this frame is the current one, so an SMS that arrives after the
        // frame has closed is dropped.
        if (getCurrent() != null)
            getCurrent().codeInput.setCode(code);
    }

    static VerifyCodeFrameView getCurrent() {
        Frame frame = ViewManager.Instance().getCurrentFrame();
        return frame instanceof VerifyCodeFrameView ? (VerifyCodeFrameView) frame : null;
    }

    private void verify() {
        String code = codeInput.getText().toString();
        // A short code gets a toast and no request. The platform hears only about codes that fill
        // all six cells.
        if (code.length() < CODE_LENGTH) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt"));
            return;
        }
        switch (verifyCodeType) {
            case Phone:
                TelephoneVerifyPlatform.Instance().RequestVerify(code);
                break;
            case Email:
                MailVerifyPlatform.Instance().RequestVerify(code);
                break;
            case MoJoy:
                MoJoyPlatform.Instance().RequestVerify(code);
                break;
        }
    }

    /**
     * Asks for the code again for targetAddress; true when the request went out or a mail resend
     * must still wait.
     */
    boolean resendVerifyCode() {
        switch (verifyCodeType) {
            case Phone:
                // True only when the platform returns 0. Phone never reaches the wait toast below.
                return TelephoneVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress) == 0;
            case Email:
                // A positive resend time means the mail wait has not passed: break skips the
                // request, shows the wait toast and still returns true.
                if (MailVerify.Instance().GetVerifyCodeResendTime() > 0)
                    break;
                return MailVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress) == 0;
            case MoJoy:
                if (MoJoyMailVerify.Instance().GetVerifyCodeResendTime() > 0)
                    break;
                return MoJoyPlatform.Instance().RequestSendVerifyCode(targetAddress) == 0;
        }
        UjTools.SafeToast(UjTools.GetStringResource("verify_code_resend_wait"));
        return true;
    }

    @Override
    public void reset() {
        // Clearing the input fires the watcher, which also empties the cells and moves focus back
        // to the first one.
        codeInput.setText("");
    }

    @Override
    protected void onClose() {
        // Stops the countdown so it cannot update a closed frame.
        if (timer != null)
            timer.cancel();
        if (SMSProxyActivity.getInstance() != null)
            SMSProxyActivity.getInstance().finish();
    }
}
