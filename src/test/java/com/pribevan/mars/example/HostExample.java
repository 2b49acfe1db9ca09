package com.pribevan.mars.example;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The host's part, as a game does it: build the game's Activity, hand it to the SDK, set the
 * Callbacks (here they print what the game receives) and call the SDK.
 * Run: mvn -o -q test -Dtest=HostExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> callback) {
        return (T) Proxy.newProxyInstance(HostExample.class.getClassLoader(), new Class<?>[] {callback},
                (proxy, method, args) -> {
                    System.out.println("game <- " + callback.getEnclosingClass().getSimpleName() + "." + method.getName()
                            + (args == null ? "" : Arrays.deepToString(args)));
                    return null;
                });
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(game);
        MarsPlatform.Callback = printing(MarsPlatform.MessageProcess.class);

        LocalStorage.Instance().SetString("example", "stored");
        System.out.println("stored value: " + LocalStorage.getInstance().getString("example", ""));

        UjAlertDialog.Instance().Create("Hello from the SDK", new UjAlertDialog.Event() {
            @Override public void OnConfirm() { System.out.println("alert: confirmed"); }
            @Override public void OnCancel() { System.out.println("alert: cancelled"); }
        });
        System.out.println("alert showing: " + UjAlertDialog.Instance().IsShowing());

        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        ShadowLooper.idleMainLooper();
    }
}
