/*
 * Robolectric tests of the account panels. A platform opener shows a panel, idle lets it build,
 * and submit fills its inputs and presses send. Results are read from the mail callback's events,
 * the game's events, LoginMgr and the current view index. Several tests chain panels: they create
 * or change an account and then sign in through another panel with passwords the StandIn server
 * kept. The mail callback is recorded fresh in each setUp.
 */
package com.pribevan.mars.account;

import static com.pribevan.mars.account.AccountHost.await;
import static com.pribevan.mars.account.AccountHost.frame;
import static com.pribevan.mars.account.AccountHost.idle;
import static com.pribevan.mars.account.AccountHost.send;
import static com.pribevan.mars.account.AccountHost.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The UJ account panels, from the platforms' openers to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class UJAccountPanelsTest {
    private AccountHost host;
    private final List<String> mail = AccountHost.events();

    @Before
    public void setUp() throws Exception {
        host = new AccountHost();
        MobileMailPlatform.Callback = AccountHost.record(MobileMailPlatform.MessageProcess.class, mail);
    }

    private String newAddress() {
        // nanoTime makes each address new, so creation doesn't collide with an account from
        // another test.
        return "p" + System.nanoTime() + "@example.com";
    }

    @Test
    public void createPanelMakesAnAccountAndLoginPanelSignsInWithIt() throws Exception {
        String address = newAddress();
        host.login(() -> {
            PribevanPlatform.OpenCreateUJAccountPanel();
            idle();
            // Running inside host.login makes the wait end when the panel's send yields a login
            // success or error.
            submit("Mail", address, "Password", "secret12");
        });
        assertTrue(LoginMgr.Instance().CheckLoginState());
        // The mail callback's first event must be a success for 102 with 0, and the panel must
        // have closed.
        assertEquals("doEventSuccess [102, 0]", mail.get(0));
        assertFalse(ViewManager.Instance().IsShowing());
        String player = LoginMgr.Instance().GetPlayerID();

        // Sending 102 again for the taken address is refused; await matches only the prefix
        // "doEventError [102, 13".
        send(102, address, "other123");
        await(mail, "doEventError [102, 13");

        host.login(() -> {
            PribevanPlatform.OpenLoginUJAccountPanel();
            idle();
            submit("Mail", address, "Password", "secret12");
        });
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    @Test
    public void malformedAddressIsRefusedByTheForm() {
        PribevanPlatform.OpenLoginUJAccountPanel();
        idle();
        submit("Mail", "not-an-address", "Password", "secret12");
        TextInputLayout layout = (TextInputLayout) frame().getView("inputLayoutMail");
        assertEquals(UjTools.GetStringResource("MailFormatError"), String.valueOf(layout.getError()));
        // The form checks the address before anything is sent, so both event lists stay empty
        // without any wait.
        assertTrue(mail.isEmpty() && host.mars.isEmpty());
    }

    @Test
    public void modifyPanelChangesThePasswordAndTheOldOneIsRefused() throws Exception {
        String address = newAddress();
        host.login(() -> send(102, address, "secret12"));
        PribevanPlatform.OpenModifyUJPasswordPanel();
        idle();
        submit("Mail", address, "Password", "secret12", "NewPassword", "secret34");
        await(mail, "doEventSuccess [103, 0]");

        // Forcing NOT_LOGIN lets the old password's attempt be judged: it must fail with an error
        // for 101 and leave the state logged out.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        send(101, address, "secret12");
        await(mail, "doEventError [101, 9");
        assertFalse(LoginMgr.Instance().CheckLoginState());
        host.login(() -> send(101, address, "secret34"));
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    @Test
    public void forgotPanelMailsANewPassword() throws Exception {
        String address = newAddress();
        host.login(() -> send(102, address, "secret12"));
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;

        PribevanPlatform.OpenForgotWebview();
        idle();
        // An address with no account is refused before the real one is tried.
        submit("Mail", newAddress());
        await(mail, "doEventError [104, 8");
        submit("Mail", address);
        await(mail, "doEventSuccess [104, 0]");

        // The password the server mailed is taken from its stored state, keyed by address.
        String mailed = ((Map<String, String>) host.server.state.extra.get("sentMails")).get(address);
        host.login(() -> send(101, address, mailed));
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    @Test
    public void getBackPanelSignsInWithPlayerIdAndOneClickPassword() throws Exception {
        // Protocol 2 gives a guest with a one-click password, used below as the get-back password.
        host.login(() -> send(2));
        String player = LoginMgr.Instance().GetPlayerID();
        String password = LoginMgr.Instance().GetOneClickPassword();
        // Clearing the stored player id makes the panel's login depend on the typed id.
        LoginMgr.Instance().SetPlayerID("");

        host.login(() -> {
            PribevanPlatform.OpenGetBackPanel();
            idle();
            submit("PlayerId", player, "Password", password);
        });
        assertTrue(LoginMgr.Instance().CheckLoginState());
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void profileFromTheUserCentreShowsIdNicknameAndPlatforms() throws Exception {
        host.login(() -> send(1));
        LoginMgr.Nickname = "Neo";
        // Bind entries for platforms 3 and 6 must both appear in the profile's linked line.
        LoginMgr.Instance().SetBindPlatformList(new JSONObject().put(LoginMgr.BindKey(3), "g").put(LoginMgr.BindKey(6), "t"));
        // View 111 is the user centre; tapping its row 1 must move to view 121, the profile.
        ViewManager.Instance().OpenView(111, true, false, false, null);
        idle();
        tapRow(1);

        assertEquals(121, ViewManager.Instance().GetCurrentIndex());
        assertEquals("Player ID: " + LoginMgr.Instance().GetPlayerID(), text("textPlayerId"));
        assertEquals("Nickname: Neo", text("textNickname"));
        assertEquals("Linked: Google, Twitter", text("textPlatforms"));
    }

    @Test
    public void profileAfterAnotherPlayersLoginShowsThatPlayersNickname() throws Exception {
        host.login(() -> send(1));
        send(16, "Neo");
        StandIn.await(() -> LoginMgr.Nickname.equals("Neo"));
        // A second protocol-1 login gives another player, whose profile must not show the first
        // player's nickname.
        host.login(() -> send(1));
        MarsPlatform.OpenUserCenterPanel();
        tapRow(1);
        assertEquals("Nickname: ", text("textNickname"));
    }

    @Test
    public void changePasswordFromTheUserCentreShowsItAndGetBackTakesOnlyTheNewOne() throws Exception {
        host.login(UJAccountPanelsTest::guestFromTheFirstLoginPanel);
        String player = LoginMgr.Instance().GetPlayerID();
        String old = LoginMgr.Instance().GetOneClickPassword();
        // With ShowSuccessFrame on, the password change ends on view 110, which shows the new
        // password.
        LoginMgr.ShowSuccessFrame = true;
        MarsPlatform.OpenUserCenterPanel();
        tapRow(8);
        submit("FieldPassword", "secret34", "FieldConfirmPassword", "secret34");
        // Waits on the view index rather than an event, since this step ends on a view.
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 110);
        assertEquals("Password: secret34", text("textPassword"));

        host.login(() -> {
            PribevanPlatform.OpenGetBackPanel();
            idle();
            submit("PlayerId", player, "Password", old);
        });
        // host.login cleared the game's events, so the first one is the refusal of the old
        // password.
        assertEquals("doEventError [41004, 2]", host.mars.get(0));
        // The get-back panel is still current, so submitting again retries on it without
        // reopening.
        host.login(() -> submit("PlayerId", player, "Password", "secret34"));
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    @Test
    public void newGuestSeesItsPlayerIdAndPasswordAsksToSaveThemAndGetBackTakesThem() throws Exception {
        LoginMgr.ShowSuccessFrame = true;
        guestFromTheFirstLoginPanel();
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 110);
        String player = LoginMgr.Instance().GetPlayerID();
        String password = LoginMgr.Instance().GetOneClickPassword();
        assertEquals("Player ID: " + player, text("textAccount"));
        assertEquals("Password: " + password, text("textPassword"));

        // Advancing the main looper's clock by 500 ms lets the delayed save dialog appear before
        // its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity game = MarsMain.Instance().GetActivity();
        // Saving asks for the external storage write permission through a started activity, and
        // the manifest must request it too.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getNextStartedActivity().getStringExtra("permission"));
        assertTrue(Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Confirming the success frame is wrapped in host.login so the test waits for the game's
        // success or error before the get-back login.
        host.login(() -> frame().getView("btnConfirm").performClick());
        host.login(() -> {
            PribevanPlatform.OpenGetBackPanel();
            idle();
            submit("PlayerId", player, "Password", password);
        });
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    /** The guest row of the first-login panel, as the host example taps it. */
    private static void guestFromTheFirstLoginPanel() {
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        // Row 0 of the first-login panel is the guest login.
        tapRow(0);
    }

    /** Lays the list out so it builds its rows, then taps row i. */
    private static void tapRow(int i) {
        StandIn.row(i).performClick();
        // Idling runs the work the click posted to the main looper.
        idle();
    }

    private static String text(String id) {
        return ((TextView) frame().getView(id)).getText().toString();
    }
}
