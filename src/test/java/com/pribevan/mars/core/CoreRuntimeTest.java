/*
 * Checks core runtime helpers against a Robolectric activity that MarsMain is initialised with
 * before each test. Tests call helpers directly or through the game-facing static entry points and
 * observe results through installed callbacks, stores and shown dialogs. received collects the
 * strings those callbacks add, and its order is checked. Where a helper posts work to the main
 * looper, the looper is idled before results are read.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.AdvertisingIdManager;
import com.pribevan.mars.core.common.utils.PayloadCodec;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreRuntimeTest {
    private Activity activity;
    /**
     * Filled by whatever callbacks a test installs; the order of entries is asserted.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MarsMain gets this activity before each test; the dialogs and the started proxy intent
        // below are tied to it.
        MarsMain.Instance().Init(activity);
    }

    @Test
    public void payloadRoundTripsAndAWrongCheckIsRefused() {
        String sealed = PayloadCodec.encrypt("{\"uid\":\"42\"}", "check-key");
        assertEquals("{\"uid\":\"42\"}", PayloadCodec.decrypt(sealed, "check-key"));
        // A wrong key gives an empty string rather than garbled text or an exception.
        assertEquals("", PayloadCodec.decrypt(sealed, "other-key"));
    }

    @Test
    public void bothStoreCallStylesReachOneValue() {
        // The capitalised API and the Java-style API read and write the same storage, in both
        // directions.
        LocalStorage.Instance().SetString("TelephoneVerifyStoreBindStatus", "bound");
        assertEquals("bound", LocalStorage.getInstance().getString("TelephoneVerifyStoreBindStatus", ""));
        LocalStorage.getInstance().putString("Billing_Consume_Backup", "{}");
        assertTrue(LocalStorage.Instance().HasKey("Billing_Consume_Backup"));
        LocalStorage.Instance().SetBoolean("MailVerifyStatus", true);
        assertTrue(LocalStorage.Instance().GetBoolean("MailVerifyStatus", false));
    }

    @Test
    public void clearedStoresReadBackTheDefault() {
        LocalStorage.Instance().SetString("MailVerifyStatus", "local");
        MarsPrefs.Instance().setString("mars_aaid", "app");
        LocalStorage.Instance().clearAll();
        MarsPrefs.Instance().clearMarsPrefs();
        // Both stores give back the default after clearing.
        assertEquals("none", LocalStorage.Instance().GetString("MailVerifyStatus", "none"));
        assertEquals("none", MarsPrefs.Instance().getString("mars_aaid", "none"));
    }

    @Test
    public void alertButtonDeliversItsEvent() {
        UjAlertDialog.Instance().Create("Really?", new UjAlertDialog.Event() {
            @Override public void OnConfirm() { received.add("confirm"); }
            @Override public void OnCancel() { received.add("cancel"); }
        });
        // The latest dialog is the one Create just showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled so any button handling posted to the main looper has run.
        ShadowLooper.idleMainLooper();
        // Only the cancel event, and no confirm.
        assertEquals(List.of("cancel"), received);
    }

    @Test
    public void waitOverlayKeepsItsMessageWhenAFrameOpensOverIt() {
        WaitProgressManager.Instance().ShowMessage("Connecting");
        // Idled after each step so the overlay is shown before the frame opens over it.
        ShadowLooper.idleMainLooper();
        PribevanPlatform.OpenGetBackPanel();
        ShadowLooper.idleMainLooper();
        Dialog overlay = ShadowDialog.getLatestDialog(); // the overlay, brought back over the frame
        assertTrue(overlay.isShowing());
        // The first child of the content view holds the overlay's views; the message text is at
        // index 1.
        ViewGroup views = (ViewGroup) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Connecting", ((TextView) views.getChildAt(1)).getText().toString());
    }

    @Test
    public void sendMessageReachesThePlatformCallback() {
        MarsPlatform.Callback = (MarsPlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MarsPlatform.MessageProcess.class}, (proxy, method, args) -> {
                    received.add(method.getName() + ":" + String.join(",", (String[]) args[0]));
                    return null;
                });
        // MARS_PLATFORM_MSG_SUCCESS reaches the callback as doEventLoginSuccess with the string
        // array joined in its original order.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] {"token", "session", "pass"});
        assertEquals(List.of("doEventLoginSuccess:token,session,pass"), received);
    }

    @Test
    public void permissionRequestIsAnsweredThroughTheProxyActivity() {
        // Game-wide callback, separate from the per-request callback below.
        PermissionManager.Callback = (code, permissions) -> received.add("game:" + code);
        PermissionManager.Instance().RequestPermission(Manifest.permission.CAMERA, (code, permissions) -> {
            received.add("caller:" + code);
            assertArrayEquals(new String[] {Manifest.permission.CAMERA}, permissions);
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionProxyActivity.class.getName(), intent.getComponent().getClassName());
        // The proxy is built from the intent the request started and then given the system's grant
        // answer directly.
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, intent).setup().get();
        proxy.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The caller's callback runs before the game's, both with request code 1, and the proxy
        // finishes.
        assertEquals(List.of("caller:1", "game:1"), received);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void advertisingIdFallsBackToTheSystemStoreWithoutPlayServices() throws Exception {
        AdvertisingIdManager manager = AdvertisingIdManager.getInstance();
        // Sleeps so work started off the main thread can finish, then idles the looper for any
        // posted result.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Robolectric has no Play services, so no id is found.
        assertEquals("", manager.getAdvertisingId());
        // A value in SystemData under SYS_mars_aaid is picked up by a new manager and copied into
        // MarsPrefs as mars_aaid.
        SystemData.Instance().set("SYS_mars_aaid", "sys-ad-id");
        assertEquals("sys-ad-id", new AdvertisingIdManager().getAdvertisingId());
        assertEquals("sys-ad-id", MarsPrefs.Instance().getString("mars_aaid", ""));
    }
}
