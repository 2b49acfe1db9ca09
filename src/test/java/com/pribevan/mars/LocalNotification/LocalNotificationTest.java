/*
 * Robolectric tests of LocalNotificationMgr against the shadowed notification and alarm services.
 * Scheduling sets an alarm; fireAlarmAt replays that alarm's broadcast and drains the main looper,
 * and the tests then read the posted notifications, the remaining alarms, and the channels and
 * groups. setUp resets the manager through StandIn before taking its instance. The permission test
 * follows the request into PermissionProxyActivity and back to the platform callback.
 */
package com.pribevan.mars.LocalNotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.LocalNotificationPlatform;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Activity activity;
    private LocalNotificationMgr mgr;
    private NotificationManager nm;
    private AlarmManager am;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(activity);
        StandIn.reset(LocalNotificationMgr.class);
        mgr = LocalNotificationMgr.getInstance();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    // Fires the alarm set for the given time the way the system would.
    private void fireAlarmAt(long when) {
        // Matches the exact trigger time, so a test must fire with the same millisecond value it
        // scheduled; other alarms stay unfired.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            if (alarm.getTriggerAtMs() == when)
                activity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // Draining the main looper delivers the broadcast to its receiver before the caller
        // inspects the notification manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 4x4 ARGB bitmap encoded as PNG at quality 100, giving real image bytes for the picture and
     * large-icon cases.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void scheduledNotificationsArePostedWhenTheAlarmFires() throws Exception {
        // An empty channel id yields the default channel asserted below.
        mgr.scheduleNotification("", 3, "Hello", "Plain", "", 1000L);
        fireAlarmAt(1000L);
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("Plain", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("UJMSDK_CHANNEL", n.getChannelId());
        assertNotEquals(0, n.getSmallIcon().getResId());

        mgr.createChannel("news", "News", NotificationManager.IMPORTANCE_DEFAULT, "");
        mgr.scheduleNotificationWithImage("news", 4, "Hello", "Image", "", 2000L, png());
        fireAlarmAt(2000L);
        n = shadowOf(nm).getNotification(4);
        assertEquals("news", n.getChannelId());
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));

        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] image = png();
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, image.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(image); }
        });
        server.start();
        try {
            mgr.scheduleNotificationWithUrl("", 5, "Hello", "Url", "", 3000L,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png");
            fireAlarmAt(3000L);
            // The URL image arrives asynchronously, so this polls up to 100 times with 50 ms
            // sleeps, about five seconds, idling the main looper each round. If the notification
            // never appears, the getLargeIcon call below throws on null.
            for (int i = 0; i < 100 && shadowOf(nm).getNotification(5) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally, so a failed wait still frees the port.
            server.stop(0);
        }
        n = shadowOf(nm).getNotification(5);
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void cancelOneAndCancelAllFromHistory() {
        mgr.scheduleNotification("", 1, "a", "a", "", 1000L);
        mgr.scheduleNotification("", 2, "b", "b", "", 2000L);
        mgr.scheduleNotification("", 3, "c", "c", "", 3000L);
        mgr.cancelNotification(2);
        // Cancelling id 2 removes only its alarm: three scheduled minus one leaves two.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        // A new run of the game: only the stored history knows the ids.
        mgr.cancelAllFromHistory();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void channelsAndGroupsAreCreatedAndDeleted() {
        mgr.createChannelGroup("g", "Group", "desc");
        mgr.createChannel("c", "Chan", NotificationManager.IMPORTANCE_HIGH, "g");
        assertEquals("g", nm.getNotificationChannel("c").getGroup());
        assertEquals("desc", nm.getNotificationChannelGroup("g").getDescription());
        mgr.deleteChannel("c");
        mgr.deleteChannelGroup("g");
        assertNull(nm.getNotificationChannel("c"));
        assertNull(nm.getNotificationChannelGroup("g"));
    }

    @Test
    public void permissionAnswerReachesTheGameOnChannel17() {
        // A one-element array lets the lambda store the code; -1 marks that no answer has arrived
        // yet.
        final int[] got = {-1};
        LocalNotificationPlatform.Callback = code -> got[0] = code;
        mgr.requestNotificationPermission(false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.permission.POST_NOTIFICATIONS", started.getStringExtra("permission"));

        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, started).setup().get();
        // A granted result delivered to the proxy built from the started intent must reach the
        // callback as 1 and finish the proxy.
        proxy.onRequestPermissionsResult(1, new String[]{"android.permission.POST_NOTIFICATIONS"},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1, got[0]);
        assertTrue(proxy.isFinishing());
    }
}
