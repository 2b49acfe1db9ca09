/*
 * Robolectric tests of account operations against the StandIn server. Each test gets a fresh
 * AccountHost, logs in through agent protocols or LoginMgr, and then binds, unbinds, sets a
 * nickname, resets the account or logs in by SMS code. The tests check the game's events, LoginMgr
 * state and the server's stored state.
 */
package com.pribevan.mars.account;

import static com.pribevan.mars.account.AccountHost.await;
import static com.pribevan.mars.account.AccountHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Issue 6: binding, nickname, reset and the SMS login, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {
    private AccountHost host;

    @Before
    public void setUp() throws Exception {
        host = new AccountHost();
    }

    @Test
    public void bindShowsInLaterLoginsIsRefusedToAnotherPlayerAndUnbinds() throws Exception {
        LoginMgr mgr = LoginMgr.Instance();
        host.login(() -> send(1));
        // The first player's ids, kept so its login can be restored after a second player's login
        // replaces them.
        String[] first = {mgr.GetPlayerID(), mgr.GetAccountID(), mgr.GetDeviceID()};
        String[] token = {System.nanoTime() + "-tw", "tw-secret"}; // a Twitter token: "<user id>-..."
        // The nanoTime prefix gives each run a new token user.
        mgr.BindBySNS(6, MarsNetworkAgent.BIND_NO_REPLACE, token);
        await(host.mars, "doEventBindSuccess");
        assertEquals("doEventBindSuccess [" + first[0] + ", 6]", host.mars.get(host.mars.size() - 1));
        assertTrue(mgr.IsBindPlatform(6));
        PribevanPlatform.RequestWebApi(PribevanPlatform.WEB_API_GET_IS_BIND, new String[]{first[0]});
        StandIn.await(() -> mgr.GetIsBindResult.equals("1"));
        assertEquals("_TWITTER_", mgr.GetIsBindPlatform);

        // A second login by protocol 1 gives another player, who is refused the same token with
        // error 36007 and stays unbound.
        host.login(() -> send(1));
        host.mars.clear();
        mgr.BindBySNS(6, MarsNetworkAgent.BIND_NO_REPLACE, token);
        await(host.mars, "doEventError [36007]");
        assertFalse(mgr.IsBindPlatform(6));

        mgr.SetPlayerID(first[0]);
        mgr.SetAccountID(first[1]);
        mgr.SetDeviceID(first[2]);
        // The bind list is emptied before the login, so its platform 6 entry can only come back
        // from the server's reply.
        mgr.SetBindPlatformList(new JSONObject());
        host.login(mgr::LoginByHashAccountId);
        assertTrue(mgr.IsBindPlatform(6));
        mgr.UnBindTwitter();
        await(host.mars, "doEventUnbindSuccess [" + first[0] + ", 6]");
        assertFalse(mgr.IsBindPlatform(6));
    }

    @Test
    public void nicknameIsSetAndReadBackByProtocolAndWebApi() throws Exception {
        host.login(() -> send(1));
        String player = LoginMgr.Instance().GetPlayerID();
        send(MarsNetworkAgent.PROTOCOL_NICKNAME_SET, "Neo");
        // The set goes through an agent protocol, and the wait polls until LoginMgr's static
        // nickname reflects it.
        StandIn.await(() -> LoginMgr.Nickname.equals("Neo"));

        // Cleared so the next wait proves the web API read, not the earlier set.
        LoginMgr.Nickname = "";
        PribevanPlatform.RequestWebApi(PribevanPlatform.WEB_API_GET_NICKNAME, new String[]{player});
        StandIn.await(() -> LoginMgr.Nickname.equals("Neo"));
        PribevanPlatform.RequestWebApi(PribevanPlatform.WEB_API_SET_NICKNAME, new String[]{player, "Trinity"});
        PribevanPlatform.RequestWebApi(PribevanPlatform.WEB_API_GET_NICKNAME, new String[]{player});
        StandIn.await(() -> LoginMgr.Nickname.equals("Trinity"));
    }

    @Test
    public void resetForgetsTheAccountAndAsksForANewLogin() throws Exception {
        host.login(() -> send(1));
        String player = LoginMgr.Instance().GetPlayerID();
        LoginMgr.Instance().RequestResetAccount();
        await(host.mars, "doEventNeedRelogin [111]");
        assertFalse(LoginMgr.Instance().CheckLoginState());
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        // The server's player-to-account map must lose the player too, not just the local state.
        assertFalse(host.server.state.accountsByPlayer.containsKey(player));
    }

    @Test
    public void smsLoginSendsACodeAndAcceptsOnlyThatCode() throws Exception {
        List<String> phone = AccountHost.events();
        TelephoneLoginPlatform.Callback = AccountHost.record(TelephoneLoginPlatform.MessageProcess.class, phone);
        // nanoTime modulo 100000000 adds at most eight digits, varying the number between runs.
        String number = "+8869" + System.nanoTime() % 100000000;
        send(MarsNetworkAgent.PROTOCOL_TL_CHECK_IS_ROBOT, number);
        await(phone, "doEventSendMessageResult [0, ]");
        assertTrue(TelephoneLoginPlatform.Instance().GetVerifyCodeExpiry() > UjTools.GetSystemSeconds());
        assertEquals(1, TelephoneLoginPlatform.Instance().GetMessageCount());
        // The code the server issued is read from its state, keyed by the number.
        String code = ((Map<String, String>) host.server.state.extra.get("smsCodes")).get(number);

        // Appending a digit makes a wrong code. host.login clears the event list first, so index 0
        // is this attempt's error.
        host.login(() -> send(MarsNetworkAgent.PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN, number, code + "0"));
        assertEquals("doEventError [41004, 5]", host.mars.get(0));
        assertEquals(1, TelephoneLoginPlatform.Instance().GetVerifyMessageFailedCount());
        host.login(() -> send(MarsNetworkAgent.PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN, number, code));
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }
}
