/*
 * Checks the SDK's login protocols end to end: each test sends protocol ids through AgentMessenger
 * to the MarsAgentServer that StandIn starts, waits on the main looper, and asserts both the
 * recorded game events and LoginMgr's state. StandIn keeps one server for the whole run, so
 * accounts made by earlier tests stay on it. setUp gives each test a new event list and a
 * logged-out LoginMgr.
 */
package com.pribevan.mars.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.player.PlayerData;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.view.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private MarsAgentServer server;
    /**
     * Filled by the callback that recordMars installs in setUp, so it holds only this test's
     * events, each as "name [values]".
     */
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        events = StandIn.recordMars();
        // LoginMgr is a singleton that outlives each test, so its login state and UI flag are
        // reset here rather than taken from the test before.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetIsUJLoginUI(false);
    }

    /**
     * Returns what AgentMessenger.send returns; the tests treat -1 as a refused request and any
     * value of 0 or more as sent.
     */
    private static int send(int protocolId, String... params) {
        return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocolId, params);
    }

    private void loginAndWait(int protocolId, String... params) throws Exception {
        // Cleared first so that events.get(0) in the callers is this login's first event; the wait
        // also ends on an error, which leaves the outcome for the caller to assert.
        events.clear();
        assertTrue(send(protocolId, params) >= 0);
        StandIn.await(() -> StandIn.received(events, "doEventLoginSuccess") || StandIn.received(events, "doEventError"));
    }

    @Test
    public void oneClickLoginTwiceIsTheSamePlayer() throws Exception {
        loginAndWait(2);
        assertTrue(LoginMgr.Instance().CheckLoginState());
        LoginMgr mgr = LoginMgr.Instance();
        // The recorded form joins the callback's String[] with Arrays.toString, so the success
        // event carries the access token, the session and the pass key, in that order.
        assertEquals("doEventLoginSuccess [" + mgr.GetAccessToken() + ", " + mgr.GetLoginSession() + ", " + mgr.GetPassKey() + "]", events.get(0));
        String player = mgr.GetPlayerID();
        String session = mgr.GetLoginSession();

        // Only the client state is reset while the server keeps its accounts, so the second
        // protocol 2 login reaches the same player but with a new session.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        loginAndWait(2);
        assertEquals(player, mgr.GetPlayerID());
        assertFalse(session.equals(mgr.GetLoginSession()));
    }

    @Test
    public void playerIdLoginChecksThePassword() throws Exception {
        loginAndWait(1);
        String player = LoginMgr.Instance().GetPlayerID();
        String password = LoginMgr.Instance().GetOneClickPassword();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;

        // A wrong password gives error 41004 with a second value of 2, an unknown player id of 999
        // gives 71004 alone, and neither leaves the client logged in.
        loginAndWait(4, player, password + "x");
        assertEquals("doEventError [41004, 2]", events.get(0));
        assertFalse(LoginMgr.Instance().CheckLoginState());

        loginAndWait(4, "999", password);
        assertEquals("doEventError [71004]", events.get(0));

        loginAndWait(4, player, password);
        assertTrue(LoginMgr.Instance().CheckLoginState());
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void hashedLoginRunsTheQueuedAction() throws Exception {
        loginAndWait(5, "6", "tw-token", "tw-secret");
        assertTrue(LoginMgr.Instance().IsBindPlatform(6));
        String player = LoginMgr.Instance().GetPlayerID();

        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetIsUJLoginUI(true);
        // With the client logged out, the queued action runs only once LoginByHashAccountId's
        // login completes; afterwards the platform 6 binding is gone and the queue is back at
        // ACTION_NONE.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
        events.clear();
        LoginMgr.Instance().LoginByHashAccountId();
        StandIn.await(() -> StandIn.received(events, "doEventUnbindSuccess"));

        assertEquals("doEventUnbindSuccess [" + player + ", 6]", events.get(0));
        assertTrue(LoginMgr.Instance().CheckLoginState());
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_NONE, LoginMgr.Instance().GetActionAfterLogin());
        assertFalse(LoginMgr.Instance().IsBindPlatform(6));
    }

    @Test
    public void userCentreOpensAfterAHashedLoginOrAtOnceWhenLoggedIn() throws Exception {
        loginAndWait(2);
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        // While logged out, the panel opens only after a login the SDK starts on its own, so frame
        // 111 is awaited; when already logged in, it opens at once without any wait.
        MarsPlatform.OpenUserCenterPanel();
        StandIn.await(() -> ViewManager.Instance().GetCurrentIndex() == 111);
        assertTrue(LoginMgr.Instance().CheckLoginState());

        ViewManager.Instance().closeAll();
        MarsPlatform.OpenUserCenterPanel();
        assertEquals(111, ViewManager.Instance().GetCurrentIndex());
    }

    @Test
    public void requestsAreRefusedBeforeLoginAndWithoutNetwork() {
        // Protocol 6 is refused with -1 before login, and no callback fires.
        assertEquals(-1, send(6, "a log line"));
        assertTrue(events.isEmpty());

        StandIn.network(false);
        // With no validated network the send fails at once and reports doEventNetError with values
        // starting 2, -1, before the looper has run.
        assertEquals(-1, send(0));
        StandIn.network(true);
        assertTrue(StandIn.received(events, "doEventNetError [2, -1"));
    }

    @Test
    public void settingsUserRuleLogAndPgsAreAnswered() throws Exception {
        loginAndWait(2);
        String player = LoginMgr.Instance().GetPlayerID();
        MarsPrefs prefs = MarsPrefs.Instance();

        server.state.settings.put("UserRule", "http://127.0.0.1/rule");
        send(0);
        StandIn.await(() -> prefs.getString("UserRule", "").equals("http://127.0.0.1/rule"));
        assertEquals("http://127.0.0.1/rule", UjTools.GetMarsSettingWithSDKLanguage("UserRule"));

        // Cleared so that the wait for "0" cannot pass on a value left by an earlier request.
        prefs.setString("AgreementState", "");
        send(39);
        StandIn.await(() -> prefs.getString("AgreementState", "").equals("0"));
        assertEquals(server.state.ruleVersion, prefs.getString("AgreementVersion", ""));
        send(40);
        StandIn.await(() -> prefs.getString("AgreementState", "").equals("1"));

        // The server stores the two lines of protocol 6 joined by a newline.
        send(6, "line 1", "line 2");
        StandIn.await(() -> server.state.logs.contains("line 1\nline 2"));

        send(110, "pgs-" + player);
        StandIn.await(() -> PlayerData.of(player).getPgsUid("").equals("pgs-" + player));
        assertEquals("pgs-" + player, prefs.getString("PGS_UID", ""));
    }
}
