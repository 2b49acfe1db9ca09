/*
 * Logs a player in for billing tests. It runs Robolectric's app start, starts the StandIn server
 * on a new activity and resets the login state. It then sends MarsAgent request 2, waits until the
 * game side has seen doEventLoginSuccess, and returns the server so tests can read and change its
 * state.
 */
package com.pribevan.mars.billing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.startup.InitializationProvider;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.stub.MarsAgentServer;

import org.robolectric.Robolectric;

import java.util.List;

/** Tests' game for billing: a player logged in on the stand-in. */
public final class BillingHost {
    public static MarsAgentServer login() throws Exception {
        // the app's start: the manifest's androidx.startup provider starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider.class);
        MarsAgentServer server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        // Recording starts before the request is sent, so a reply that arrives at once is still
        // captured.
        List<String> mars = StandIn.recordMars();
        // LoginMgr is a shared singleton, so the state is forced back to NOT_LOGIN before the
        // request rather than left as an earlier test set it.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetIsUJLoginUI(false);
        assertTrue(AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]) >= 0);
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        return server;
    }
}
