/*
 * Robolectric tests that drive Google sign-in, sign-out and unbinding through
 * GoogleLoginProxyActivity. A LoginMgr or GooglePlatform call starts the proxy with an "action"
 * extra, and the test builds the proxy from that captured intent. For a login, the test then hands
 * the proxy a made-up result for the sign-in activity it launched. GooglePlatform callbacks are
 * recorded as strings into game and agent messages into mars, while the MarsAgentServer state
 * shows which accounts were created. setUp resets the shared login state before Initialize so each
 * test starts logged out.
 */
package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.stub.MarsAgentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Google sign-in: Google's answer is the result intent of the sign-in activity. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    /**
     * Host activity; shadowOf(activity) captures the proxy intent that the login or sign-out call
     * starts from it.
     */
    private Activity activity;
    private MarsAgentServer server;
    private List<String> mars;
    /**
     * Copy-on-write, so callbacks appended off the test thread and reads from the test don't
     * clash.
     */
    private final List<String> game = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity to the resumed state so it can start other activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandIn.start(activity);
        mars = StandIn.recordMars();
        // Each callback becomes a string of the form "methodName [args]", as the asserts below
        // show, e.g. "doGoogleEventLoginSucceeded [0, SUCCESS]".
        GooglePlatform.Callback = StandIn.record(GooglePlatform.MessageProcess.class, game);
        // LoginMgr is reached through a static Instance(), so its login state and bind mode are
        // reset before each test.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetBindMode(-1);
        // Called last, after the recorder and the login state are in place.
        GooglePlatform.Instance().Initialize();
    }

    // play-services-auth 20.7.0's factory of a signed-in account (id, token, email, name, ..., expiry in seconds)
    private static GoogleSignInAccount account() {
        // The expiry is the current epoch seconds plus 3600, an hour ahead, so the account is not
        // expired during the test.
        return GoogleSignInAccount.zaa("g-1001", null, "ann@example.com", "Ann", "Ann", null,
                Uri.parse("https://127.0.0.1/ann.png"), System.currentTimeMillis() / 1000 + 3600, "g-1001", Collections.emptySet());
    }

    /**
     * "Login" goes through LoginMgr.LoginByGooglePlay and any other action through
     * GooglePlatform.SignOut; the started intent is consumed, its "action" extra is checked
     * against the argument, and the proxy is built from it so its setup acts on that action.
     */
    private GoogleLoginProxyActivity proxy(String action) {
        if (action.equals("Login"))
            LoginMgr.Instance().LoginByGooglePlay();
        else
            GooglePlatform.Instance().SignOut();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getStringExtra("action"));
        return Robolectric.buildActivity(GoogleLoginProxyActivity.class, intent).setup().get();
    }

    @Test
    public void signedInAccountLogsInAsType3() throws Exception {
        GoogleLoginProxyActivity login = proxy("Login");
        // The proxy has started the sign-in activity for a result; receiveResult below answers
        // that exact intent.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account()));

        // Read without waiting: the game callback is recorded before receiveResult returns,
        // whereas the server side below needs await.
        assertEquals("doGoogleEventLoginSucceeded [0, SUCCESS]", game.get(0));
        assertEquals("ann@example.com", LocalStorage.getInstance().getString("Google_Account_Email", ""));
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        // The server keys accounts by type and SNS id, here "3:g-1001".
        assertTrue(server.state.accountsBySns.containsKey("3:g-1001"));
        // The proxy finishes itself once it has handled the result.
        assertTrue(login.isFinishing());
    }

    @Test
    public void unbindClearsTheGoogleAccount() throws Exception {
        GoogleLoginProxyActivity login = proxy("Login");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account()));
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        // SystemData holds a copy of the email next to LocalStorage, and unbinding must clear
        // both.
        assertEquals("ann@example.com", SystemData.Instance().get("SYS_Google_Account_Email"));
        LoginMgr.Instance().UnBindGooglePlay();
        StandIn.await(() -> StandIn.received(mars, "doEventUnbindSuccess"));
        // The "?" default makes the assert prove the key now holds an empty string rather than
        // being absent.
        assertEquals("", LocalStorage.getInstance().getString("Google_Account_Email", "?"));
        assertEquals("", LocalStorage.getInstance().getString("Google_Account_UID", "?"));
        assertEquals("", SystemData.Instance().get("SYS_Google_Account_Email"));
        // The unbind message carries the current player id and type 3.
        assertTrue(mars.contains("doEventUnbindSuccess [" + LoginMgr.Instance().GetPlayerID() + ", 3]"));
    }

    @Test
    public void cancelReachesTheGame() {
        GoogleLoginProxyActivity login = proxy("Login");
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled sign-in comes back as RESULT_CANCELED with a Status in "googleSignInStatus".
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // 12501 is the value of SIGN_IN_CANCELLED used above; the event carries the code and its
        // status string.
        assertEquals("doGoogleEventLoginCanceled [12501, " + GoogleSignInStatusCodes.getStatusCodeString(12501) + "]", game.get(0));
        // An empty mars shows that a cancel sends nothing to the server.
        assertTrue(mars.isEmpty());
    }

    @Test
    public void signOutForgetsTheAccount() {
        // Saving the account through Storage makes getLastSignedInAccount return it, as the next
        // line checks.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertEquals("g-1001", GoogleSignIn.getLastSignedInAccount(activity).getId());
        // proxy("Logout") runs GooglePlatform.SignOut; the proxy signs out and finishes during
        // setup.
        assertTrue(proxy("Logout").isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Revoking has no platform call in this test, so the proxy is started directly with the
        // "RevokeAccess" action.
        Intent revoke = new Intent(activity, GoogleLoginProxyActivity.class).putExtra("action", "RevokeAccess");
        assertTrue(Robolectric.buildActivity(GoogleLoginProxyActivity.class, revoke).setup().get().isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }
}
