package com.pribevan.mars.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Tests' host: hands the activity to MarsMain, reports a validated network and starts the
 * game-server stand-in once, on the port of the SDK's "mars_agent_url" setting.
 */
public final class StandIn {
    public static MarsAgentServer server;

    public static MarsAgentServer start(Activity activity) throws Exception {
        MarsMain.Instance().Init(activity);
        network(true);
        if (server == null)
            server = new MarsAgentServer().start(new URL(UjTools.GetStringResource("mars_agent_url")).getPort());
        return server;
    }

    /** The singletons as at a new start of the SDK (their "instance" back to null). */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The open frame's list, laid out so that it builds its rows, and its row at position. */
    public static View row(int position) {
        RecyclerView list = (RecyclerView) ((FrameViewBase) ViewManager.getInstance().getCurrentFrame()).getView("list_menu");
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (up)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** What the game receives on channel "1", as "doEventXxx [values]". */
    public static List<String> recordMars() {
        List<String> events = new CopyOnWriteArrayList<>();
        MarsPlatform.Callback = record(MarsPlatform.MessageProcess.class, events);
        return events;
    }

    /** A platform Callback whose events are recorded as "doXxx [values]". */
    public static <T> T record(Class<T> callback, List<String> events) {
        return callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> {
            events.add(m.getName() + " " + (a == null || a[0] == null ? "" : Arrays.toString((String[]) a[0])));
            return null;
        }));
    }

    /** Runs the main looper until done holds (the SDK's requests finish there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static boolean received(List<String> events, String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }
}
