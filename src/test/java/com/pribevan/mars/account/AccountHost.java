/*
 * Shared fixture for the account tests. The constructor resets the SDK singletons and the static
 * login flags, starts StandIn on a new activity, and keeps its server and the game's event list.
 * Static helpers send agent protocols, wait on event lists, idle the main looper and fill the
 * current frame's form views by name.
 */
package com.pribevan.mars.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side for the account tests: a fresh SDK state, the stand-in and the Callbacks. */
final class AccountHost {
    final MarsAgentServer server;
    final List<String> mars;

    AccountHost() throws Exception {
        StandIn.reset(ViewManager.class, LoginMgr.class, MarsPrefs.class);
        LoginMgr.Nickname = "";
        // Static fields outlive a test, so they are cleared here.
        LoginMgr.ShowSuccessFrame = LoginMgr.DoScreenshot = false;
        server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        mars = StandIn.recordMars();
    }

    /** Records what a platform's Callback receives as "doEventXxx [args]". */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> callback, List<String> events) {
        // For example, a call with (102, 0) records "[102, 0]"; a method without arguments gets a
        // null array from the proxy and records "null".
        return (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback},
                (p, m, a) -> events.add(m.getName() + " " + Arrays.toString(a)));
    }

    static List<String> events() {
        // Copy-on-write, so a callback thread can append while await iterates the list.
        return new CopyOnWriteArrayList<>();
    }

    static void send(int protocolId, String... params) {
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocolId, params);
    }

    static void await(List<String> events, String prefix) throws InterruptedException {
        StandIn.await(() -> StandIn.received(events, prefix));
    }

    /** Runs the request of a login until the game hears of its success or error. */
    void login(Runnable request) throws InterruptedException {
        mars.clear();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        request.run();
        // Returns on the first success or error event, so callers still check which one came.
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess") || StandIn.received(mars, "doEventError"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FrameViewBase frame() {
        return (FrameViewBase) ViewManager.Instance().getCurrentFrame();
    }

    /** Fills the current form's fields {name, text, ...} and presses send. */
    static void submit(String... fields) {
        // Takes name and text pairs: submit("Mail", "x") fills the view inputMail with x. An odd
        // count throws on the missing text.
        for (int i = 0; i < fields.length; i += 2)
            ((TextView) frame().getView("input" + fields[i])).setText(fields[i + 1]);
        frame().getView("sendButton").performClick();
    }
}
