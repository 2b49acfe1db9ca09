/*
 * Schedules, cancels and configures local notifications through AlarmManager and
 * NotificationManager, as the single instance returned by getInstance. Each schedule call builds
 * an explicit broadcast intent for AlarmReceiver that carries the notification's content. It
 * records the id in a JSON list in LocalStorage and sets a wake-up alarm whose PendingIntent uses
 * the notification id as its request code. That shared request code lets cancelNotification and
 * cancelAllFromHistory find the alarm again. Channel and group calls do nothing below API 26, and
 * the status queries return fixed answers on versions that lack them.
 */
package com.pribevan.mars.LocalNotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.LocalNotificationPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationMgr implements LocalNotificationService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LocalNotificationMgr instance = null;

    /**
     * Resolved when the instance is constructed, so MarsMain must already have a context before
     * the first getInstance call.
     */
    private final NotificationManager notificationManager = (NotificationManager) MarsMain.Instance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);

    private Intent buildIntent(String channelId, int notifyId, String title, String msg, String iconName) {
        // The id is recorded as soon as the intent is built, before the alarm is set.
        saveToHistory(notifyId);

        final Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // An empty channel id leaves the extra out, and AlarmReceiver then uses its default
        // channel.
        if(!channelId.equals("")) {
            intent.putExtra("channelID", channelId);
        }

        intent.putExtra("notifyID", notifyId);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);

        // Starts from the ic_msdk_notification drawable. An empty iconName keeps it, and only a
        // named drawable that resolves to a positive id replaces it.
        int resId = UjTools.GetResourceId("drawable", "ic_msdk_notification");
        if (!iconName.isEmpty()) {
            int iconId = UjTools.GetResourceId("drawable", iconName);
            if(iconId > 0){
                resId = iconId;
            }
        }
        intent.putExtra("iconID", resId);

        return intent;
    }

    public static LocalNotificationMgr getInstance() {
        if(instance == null) {
            instance = new LocalNotificationMgr();
        }

        return instance;
    }

    private void scheduleAlarm(int notifyId, Intent intent, long triggerAtMillis)
    {
        PendingIntent pendingIntent;
        // notifyId is the request code that cancelNotification uses to find this PendingIntent
        // again. Flags are 0 below API 23, where FLAG_IMMUTABLE does not exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, 0);
        }

        AlarmManager am = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // triggerAtMillis is wall-clock time in milliseconds since the epoch, and RTC_WAKEUP wakes
        // the device. Scheduling the same notifyId again replaces the earlier alarm, because
        // AlarmManager cancels an existing alarm for an equal PendingIntent.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    @Override
    public void cancelNotification(int notifyId) {
        final Intent intent = new Intent();
        // No extras are needed, because PendingIntent matching ignores extras and compares only
        // the target and the request code. If no match exists, one is created here and cancelled
        // right away.
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);

        PendingIntent pIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, 0);
        }

        AlarmManager am = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);

        // This removes the pending alarm and then voids the PendingIntent itself. It does not
        // remove a notification already shown, and the id stays in the history.
        am.cancel(pIntent);
        pIntent.cancel();
    }

    @Override
    public void deleteChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Does nothing below API 26.
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    @Override
    public void scheduleNotification(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis) {
        Intent intent = buildIntent(channelId, notifyId, title, msg, iconName);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    @Override
    public void scheduleNotificationWithUrl(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis, String url) {
        Intent intent = buildIntent(channelId, notifyId, title, msg, iconName);
        // The non-empty url makes AlarmReceiver download the image before posting.
        intent.putExtra("url", url);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    @Override
    public void scheduleNotificationWithImage(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis, byte[] pushImage) {
        Intent intent = buildIntent(channelId, notifyId, title, msg, iconName);
        // The image bytes travel inside the alarm intent, and AlarmReceiver decodes them when the
        // alarm fires.
        intent.putExtra("image", pushImage);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    @Override
    public void createChannel(String channelId, String channelName, int importance, String channelGroupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            // An empty group id leaves the channel ungrouped.
            if(!channelGroupId.equals("")) {
                channel.setGroup(channelGroupId);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void createChannelGroup(String channelGroupId, String channelGroupName, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(channelGroupId, channelGroupName);
            // Below API 28 the group is created without its description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                channelGroup.setDescription(description);
            }
            notificationManager.createNotificationChannelGroup(channelGroup);
        }
    }

    @Override
    public void deleteChannelGroup(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannelGroup(channelId);
        }
    }

    @Override
    public void requestNotificationPermission(boolean repush) {
        // On API 31 and above, a repush request is handed to PermissionRequestRunnable on the UI
        // thread. Every other case asks for the permission directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (repush) {
                MarsMain.Instance().GetActivity().runOnUiThread(new PermissionRequestRunnable(this));
            } else {
                requestPermission(false);
            }
        } else {
            requestPermission(repush);
        }
    }

    @Override
    public void cancelAllFromHistory() {
        // A missing history means there is nothing to cancel.
        String s = LocalStorage.getInstance().getString("LocalNotificationHistory", "");
        if (s.equals("")) return;
        List<Integer> history = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(s);
            for (int i = 0; i < jArray.length(); ++i) {
                history.add(jArray.getInt(i));
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
        // For example, a stored "[3,7]" cancels the alarms for ids 3 and 7. The history itself is
        // left as it was.
        for (int i = 0; i < history.size(); ++i) {
            int id = history.get(i);
            cancelNotification(id);
        }
    }

    @Override
    public boolean isNotificationEnabled() {
        // Before API 24 there is no query, so notifications are reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        } else {
            return true;
        }
    }

    @Override
    public boolean isNotificationPaused() {
        // Before API 29 there is no pause query, so notifications are reported as not paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return notificationManager.areNotificationsPaused();
        } else {
            return false;
        }
    }

    @Override
    public boolean targetsAndroid13() {
        // TIRAMISU is API 33, so this compares the app's target SDK, not the device version.
        return MarsMain.Instance().GetContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    final void requestPermission(boolean repush) {
        // The permission name is given as a string, and PermissionResultListener receives the
        // outcome together with repush.
        PermissionManager.Instance().RequestPermission("android.permission.POST_NOTIFICATIONS",
                new PermissionResultListener(this, repush));
    }

    final void cancelAllFromHistoryOnUiThread() {
        // Runs cancelAllFromHistory through CancelAllFromHistoryRunnable on the main activity's UI
        // thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new CancelAllFromHistoryRunnable(this));
    }

    final void sendMessage(String message) {
        // Reports a permission result under channel "17" with the message as the only argument.
        MarsMain.Instance().SendMessage("17",
                LocalNotificationPlatform.LOCAL_NOTIFICATION_PLATFORM_PERMISSION_RESULT_MSG, new String[]{message});
    }

    // Records the id so that cancelAllFromHistory can cancel it later.
    private void saveToHistory(int notifyId) {
        String s = LocalStorage.getInstance().getString("LocalNotificationHistory", "");
        List<Integer> history = new ArrayList<>();
        // With no stored history, the list starts empty.
        if (!s.equals("")){
            try {
                JSONArray jArray = new JSONArray(s);
                for (int i = 0; i < jArray.length(); ++i) {
                    history.add(jArray.getInt(i));
                }
            } catch (JSONException e) {
                UjLog.LogWarn(e.getMessage());
            }
        }

        // Keeps the list free of duplicates. For example, "[3,7]" stays "[3,7]" for id 7 and
        // becomes "[3,7,9]" for id 9.
        if (!history.contains(notifyId)) {
            history.add(notifyId);
        }

        JSONArray jArray = new JSONArray(history);
        LocalStorage.getInstance().putString("LocalNotificationHistory", jArray.toString());
    }
}
