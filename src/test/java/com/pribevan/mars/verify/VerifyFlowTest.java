/*
 * Robolectric tests of phone, mail and MoJoy-mail verification, driven through the user centre
 * screens and through the TelephoneVerifyPlatform, MailVerifyPlatform and listener APIs. Each test
 * logs a new player in with an agent message and then resets the verification singletons. It reads
 * the codes the server sent from VerifyCommands.outbox, keyed by phone number or mail address. UI
 * helpers act on the current FrameViewBase and idle the main looper after each step so posted work
 * runs before the next assert. Phone callbacks are recorded as the method name joined directly to
 * its first argument, e.g. "doEventBindFailed6".
 */
package com.pribevan.mars.verify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MailVerifyListener;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.stub.VerifyCommands;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Phone, mail and MoJoy-mail verification from the user centre against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyFlowTest {
    private MarsAgentServer server;
    private final List<String> phoneEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        // Resets the singletons that keep verification and view state, so a binding made in one
        // test does not show in the next.
        StandIn.reset(ViewManager.class, TelephoneVerify.class, MailVerify.class, MoJoyMailVerify.class);
        // A dynamic proxy implements the callback interface, so every method call is recorded
        // without writing each one out.
        TelephoneVerifyPlatform.Callback = (TelephoneVerifyPlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TelephoneVerifyPlatform.MessageProcess.class},
                (p, m, a) -> phoneEvents.add(m.getName() + (a == null ? "" : a[0])));
        // Used only to wait for this login; the tests don't read it.
        List<String> events = StandIn.recordMars();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetIsUJLoginUI(false);
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 1, new String[0]); // a new player each test
        StandIn.await(() -> StandIn.received(events, "doEventLoginSuccess"));
    }

    /**
     * Assumes the current frame is a FrameViewBase; any other frame throws ClassCastException.
     */
    private static FrameViewBase current() {
        return (FrameViewBase) ViewManager.Instance().getCurrentFrame();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(String name) {
        return (T) current().getView(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(String name) {
        view(name).performClick();
        idle();
    }

    private static void type(String name, String text) {
        ((TextView) view(name)).setText(text);
        idle();
    }

    /** Opens the user centre and taps its row for menu type row. */
    private static void userCentreRow(int row) {
        // Frame 111 is the user centre whose rows StandIn.row reaches.
        ViewManager.Instance().OpenView(111, true, false, false, null);
        idle();
        StandIn.row(row).performClick();
        idle();
    }

    /**
     * Takes the first run of six digits in the message sent to target; a message must already be
     * in the outbox for that key.
     */
    private String codeSentTo(String target) {
        Matcher m = Pattern.compile("(\\d{6})").matcher(VerifyCommands.outbox(server.state).get(target));
        assertTrue(m.find());
        return m.group(1);
    }

    private static String wrong(String code) {
        // Changes the first digit to '2' if it is '1' and to '1' otherwise, so the result always
        // differs, e.g. "123456" gives "223456" and "512345" gives "112345".
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    private static String dialogText() {
        // Callers need a dialog to exist; the await at the end of the file checks getLatestDialog
        // for null before calling this.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The player's own number: +886 09xxxxxxxx with the player id in it. */
    private static String localNumber() {
        // "0912" plus the first six characters of the player id, e.g. id "123456ab" gives
        // "0912123456"; the id needs at least six characters.
        return "0912" + LoginMgr.Instance().GetPlayerID().substring(0, 6);
    }

    /** The phone screen (user centre row 9) with the first area code picked. */
    private static void phoneScreen() throws Exception {
        userCentreRow(9);
        // Row 9 must open index 123, the phone screen.
        assertEquals(123, ViewManager.Instance().GetCurrentIndex());
        // The screen waits for the server's verify data before the area picker is used.
        StandIn.await(() -> TelephoneVerify.Instance().GetServerVerifyDataStatus());
        click("phone_area_input");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void phoneIsBoundFromTheUserCentreAfterOneWrongCode() throws Exception {
        phoneScreen();
        // A number that fails the input check sets an error on its layout and leaves the screen at
        // 123.
        type("phone_number_input", "12345");
        click("phone_send_code");
        assertNotNull(((TextInputLayout) view("phone_number_layout")).getError());
        assertEquals(123, ViewManager.Instance().GetCurrentIndex());

        type("phone_number_input", localNumber());
        click("phone_send_code");
        // Index 999 is the code-entry screen whose vc_ views the following steps use.
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 999);
        // The server keys the number as 886 followed by the local number without its leading 0,
        // e.g. "0912123456" gives "886912123456".
        String phone = "886912" + LoginMgr.Instance().GetPlayerID().substring(0, 6);
        String code = codeSentTo(phone);

        type("vc_code_input", wrong(code));
        click("vc_confirm");
        StandIn.await(() -> phoneEvents.contains("doEventBindFailed6"));
        // One wrong code leaves 4 attempts.
        assertEquals(4, TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount());

        type("vc_code_input", code);
        click("vc_confirm");
        StandIn.await(() -> phoneEvents.contains("doEventBindSucceeded"));
        // A successful bind closes the view.
        assertFalse(ViewManager.Instance().IsShowing());

        StandIn.reset(TelephoneVerify.class); // a fresh client learns the binding from the status
        // The reset client learns the binding again from the server through this request.
        TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyStatus();
        StandIn.await(() -> TelephoneVerifyPlatform.Instance().IsBind());
        assertEquals(phone, TelephoneVerifyPlatform.Instance().GetBoundPhoneNumber());
        // The history counts the one wrong code entered above.
        assertEquals(1, TelephoneVerifyPlatform.Instance().GetBindFailHistory());
    }

    @Test
    public void passCheckSendsACodeToTheBoundPhone() throws Exception {
        // The return value goes from 7 here to 0 once the phone is bound and to 8 after the pass
        // succeeds.
        assertEquals(7, TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyPass());
        // The API takes the number with "+886" in front of the local form.
        assertEquals(0, TelephoneVerifyPlatform.Instance().RequestSendVerifyCode("+886" + localNumber()));
        StandIn.await(() -> phoneEvents.contains("doEventVerifyCodeReady"));
        String phone = "886912" + LoginMgr.Instance().GetPlayerID().substring(0, 6);
        TelephoneVerifyPlatform.Instance().RequestVerify(codeSentTo(phone));
        StandIn.await(() -> TelephoneVerifyPlatform.Instance().IsBind());

        assertEquals(0, TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyPass());
        // A positive expiry time shows that the pass request sent a code.
        StandIn.await(() -> TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime() > 0);
        String code = codeSentTo(phone);
        TelephoneVerifyPlatform.Instance().RequestPassVerify(wrong(code));
        StandIn.await(() -> phoneEvents.contains("doEventRequestPassFailed6"));
        // A wrong pass code leaves CheckPass false.
        assertFalse(TelephoneVerifyPlatform.Instance().CheckPass());
        TelephoneVerifyPlatform.Instance().RequestPassVerify(code);
        StandIn.await(() -> phoneEvents.contains("doEventRequestPassSucceeded"));
        assertTrue(TelephoneVerifyPlatform.Instance().CheckPass());
        assertEquals(8, TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyPass());
    }

    @Test
    public void afterThePhoneScreenCodesAskedThroughTheApiOpenNoFrame() throws Exception {
        phoneScreen();
        type("phone_number_input", localNumber());
        click("phone_send_code");
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 999);
        String phone = "886912" + LoginMgr.Instance().GetPlayerID().substring(0, 6);
        type("vc_code_input", codeSentTo(phone));
        click("vc_confirm");
        StandIn.await(() -> TelephoneVerifyPlatform.Instance().IsBind());
        assertFalse(ViewManager.Instance().IsShowing());

        phoneEvents.clear();
        assertEquals(0, TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyPass());
        StandIn.await(() -> phoneEvents.contains("doEventVerifyCodeReady"));
        assertFalse(ViewManager.Instance().IsShowing());
        // After binding, the pass request sends a code without opening any frame, and verifying it
        // opens none either.
        TelephoneVerifyPlatform.Instance().RequestPassVerify(codeSentTo(phone));
        StandIn.await(() -> phoneEvents.contains("doEventRequestPassSucceeded"));
        assertFalse(ViewManager.Instance().IsShowing());

        // The prefixes "a", "p", "m" and "c" keep the addresses built from the same player id
        // apart in the outbox.
        assertEquals(0, MailVerifyPlatform.Instance().RequestSendVerifyCode("a" + LoginMgr.Instance().GetPlayerID() + "@example.com"));
        StandIn.await(() -> MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime() > 0);
        // Runs any posted work, so a frame opened late would still show in the next check.
        idle();
        assertFalse(ViewManager.Instance().IsShowing());
    }

    /**
     * One flow for both mail kinds: row picks the user centre entry and verify is the listener
     * that keeps the state being checked.
     */
    private void mailIsBound(int row, MailVerifyListener verify, String mail) throws Exception {
        userCentreRow(row);
        type("email_input", "not-an-address");
        // The error appears while typing, before any send.
        assertNotNull(((TextInputLayout) view("email_layout")).getError());
        click("email_send_code");
        // The send click with an invalid address sends nothing, so the outbox has no entry for it.
        assertNull(VerifyCommands.outbox(server.state).get("not-an-address"));

        type("email_input", mail);
        click("email_send_code");
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 999);
        String code = codeSentTo(mail);
        // The code screen shows the listener's prefix followed by "-".
        assertEquals(verify.GetVerifyPrefix() + "-", ((TextView) view("vc_prefix")).getText().toString());

        type("vc_code_input", wrong(code));
        click("vc_confirm");
        // The wrong code raises the fail count to 1 before the right code is tried.
        StandIn.await(() -> verify.GetBindFailCount() == 1);
        type("vc_code_input", code);
        click("vc_confirm");
        StandIn.await(() -> verify.IsBind());
        assertFalse(ViewManager.Instance().IsShowing());

        // Clears local state so that IsBind and the mail values below come only from the server's
        // status reply.
        verify.ResetStatus();
        verify.RequestMailVerifyStatus();
        StandIn.await(() -> verify.IsBind());
        assertEquals(mail, verify.GetBindMail());
        assertEquals(1, verify.GetBindFailHistory());
    }

    @Test
    public void mailIsBoundFromTheUserCentre() throws Exception {
        // Row 10 opens plain mail binding.
        mailIsBound(10, MailVerify.Instance(), "p" + LoginMgr.Instance().GetPlayerID() + "@example.com");
    }

    @Test
    public void moJoyMailIsBoundFromTheUserCentre() throws Exception {
        // Row 11 opens MoJoy mail binding.
        mailIsBound(11, MoJoyMailVerify.Instance(), "m" + LoginMgr.Instance().GetPlayerID() + "@example.com");
    }

    @Test
    public void countdownEndsInTheResendHint() throws Exception {
        userCentreRow(10);
        type("email_input", "c" + LoginMgr.Instance().GetPlayerID() + "@example.com");
        click("email_send_code");
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 999);
        // While the countdown runs, the resend hint is hidden and the send button is disabled.
        assertEquals(View.GONE, view("vc_resend_hint").getVisibility());
        assertFalse(view("vc_send_code").isEnabled());

        // Moves the looper clock two seconds past the code lifetime, so the countdown has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VerifyCommands.CODE_LIFETIME + 2));
        assertEquals(View.VISIBLE, view("vc_resend_hint").getVisibility());
        assertTrue(view("vc_send_code").isEnabled());
    }

    @Test
    public void smsAndMailContentTestsShowTheirDialog() throws Exception {
        TelephoneVerifyPlatform.Instance().TestServerSMSContent("886912000000");
        // The null check comes first because dialogText reads the latest dialog without checking
        // it.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("886912000000"));
        assertTrue(dialogText().contains("verification code is"));

        MoJoyMailVerify.Instance().TestServerMailContent();
        StandIn.await(() -> dialogText().contains("MoJoy mail"));
        // (?s) lets the dots span newlines; the body must hold two capital letters, "-" and six
        // digits, the same prefix-and-code form as the code screen.
        assertTrue(dialogText().matches("(?s).*[A-Z]{2}-\\d{6}.*"));
    }
}
