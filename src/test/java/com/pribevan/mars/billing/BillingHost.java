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

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Tests' game for billing: a player logged in on the stand-in, and Callbacks that record events. */
public final class BillingHost {
    public static MarsAgentServer login() throws Exception {
        // the app's start: the manifest's androidx.startup provider starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider.class);
        MarsAgentServer server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> mars = StandIn.recordMars();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetIsUJLoginUI(false);
        assertTrue(AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]) >= 0);
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        return server;
    }

    /** A Callback whose events are recorded as "method [values]". */
    @SuppressWarnings("unchecked")
    public static <T> T record(Class<T> callback, List<String> events) {
        return (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (proxy, method, args) -> {
            events.add(method.getName() + " " + Arrays.toString((String[]) args[0]));
            return null;
        });
    }
}
