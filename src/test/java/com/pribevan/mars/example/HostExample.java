/*
 * Plays a game's host end to end under Robolectric: it creates an Activity, gives it to the SDK,
 * starts the local MarsAgentServer through StandIn, and installs a proxy Callback that prints
 * every event the game would receive. It then stores and reads back a local value, shows an alert
 * dialog, opens the first-login panel and clicks its first row. Finally it runs the main looper
 * until the printing proxy has seen a login success.
 */
package com.pribevan.mars.example;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The host's part, as a game does it: build the game's Activity, hand it to the SDK, start the
 * game-server stand-in, set the Callbacks (here they print what the game receives) and call the SDK.
 * Run: mvn -B -q test -Dtest=HostExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Set by the printing proxy and polled by StandIn.await at the end of run; static because the
     * proxy's handler is built in a static method.
     */
    static boolean loggedIn = false;

    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> callback) {
        // The handler returns null for every method and names the interface through
        // getEnclosingClass, so the callback must be a nested interface whose methods return no
        // primitive value.
        return (T) Proxy.newProxyInstance(HostExample.class.getClassLoader(), new Class<?>[] {callback},
                (proxy, method, args) -> {
                    System.out.println("game <- " + callback.getEnclosingClass().getSimpleName() + "." + method.getName()
                            + (args == null ? "" : Arrays.deepToString(args)));
                    // The or-assignment keeps the flag true once any login success has been seen,
                    // whatever events arrive later.
                    loggedIn |= method.getName().equals("doEventLoginSuccess");
                    return null;
                });
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(game);
        StandIn.start(game);
        MarsPlatform.Callback = printing(MarsPlatform.MessageProcess.class);

        LocalStorage.Instance().SetString("example", "stored");
        System.out.println("stored value: " + LocalStorage.getInstance().getString("example", ""));
        UjAlertDialog.Instance().Create("Hello from the SDK", new UjAlertDialog.Event() {
            @Override public void OnConfirm() { System.out.println("alert: confirmed"); }
            @Override public void OnCancel() { System.out.println("alert: cancelled"); }
        });
        System.out.println("alert showing: " + UjAlertDialog.Instance().IsShowing());

        // The first-login panel; its first row is the guest login.
        PribevanPlatform.OpenFirstLoginPanel();
        // Runs the tasks the panel posted on the main looper, so that its frame is current before
        // it is read.
        ShadowLooper.idleMainLooper();
        System.out.println("frame shown: " + ViewManager.Instance().GetCurrentIndex());
        RecyclerView rows = (RecyclerView) ((FrameViewBase) ViewManager.Instance().getCurrentFrame()).getView("list_menu");
        // A RecyclerView creates no row views until it is measured and laid out; without these two
        // steps, findViewHolderForAdapterPosition(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.await(() -> loggedIn);
        System.out.println("logged in as player " + LoginMgr.Instance().GetPlayerID());
    }
}
