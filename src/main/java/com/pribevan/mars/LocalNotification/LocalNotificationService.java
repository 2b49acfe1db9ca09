/*
 * Declares the operations the game drives on local notifications. It schedules one notification by
 * channel and id at a trigger time, in plain, link or image form, and cancels by id or everything
 * in the history. It also manages channels and channel groups, asks for the permission, and
 * reports the enabled, paused and Android 13 target status.
 */
package com.pribevan.mars.LocalNotification;

/**
 * What the game can ask of the local notifications; LocalNotificationMgr implements it.
 */
public interface LocalNotificationService {
    void cancelNotification(int notifyId);

    void deleteChannel(String channelId);

    void scheduleNotification(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis);

    void scheduleNotificationWithUrl(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis, String url);

    void scheduleNotificationWithImage(String channelId, int notifyId, String title, String msg, String iconName, long triggerAtMillis, byte[] pushImage);

    void createChannel(String channelId, String channelName, int importance, String channelGroupId);

    void createChannelGroup(String channelGroupId, String channelGroupName, String description);

    void deleteChannelGroup(String channelId);

    void requestNotificationPermission(boolean repush);

    void cancelAllFromHistory();

    boolean isNotificationEnabled();

    boolean isNotificationPaused();

    boolean targetsAndroid13();
}
