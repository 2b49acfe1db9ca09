/*
 * Holds the game's Activity for the whole SDK and routes the game's messages to the platform
 * singletons. Init must run before anything calls GetActivity or GetContext, since both return
 * null until then. The prefs stores take this context when they are first created. SendMessage
 * picks a receiver by channel string. SendExtendMessage does the same for extend channels, after
 * splitting the message id off the front of values.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.LocalNotificationPlatform;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

/**
 * The SDK's hold on its host. The game hands over its Activity once with Init; messages for the
 * game go through SendMessage, which routes each channel to the platform that raises the game's
 * Callback.
 */
public class MarsMain {
    private static MarsMain instance = null;

    /**
     * Null until Init, and nothing else in this class sets it.
     */
    private Activity activity = null;

    public static MarsMain Instance() {
        if (instance == null)
            instance = new MarsMain();

        return instance;
    }

    public void Init(Activity activity) {
        this.activity = activity;
    }

    public Activity GetActivity() {
        return activity;
    }

    /**
     * Dialogs are built on this context, so it is the Activity itself.
     */
    public Context GetContext() {
        return activity;
    }

    public void SendMessage(String channel, String msgId, String[] values) {
        UjLog.LogInfo("[MarsMain] SendMessage " + channel + "/" + msgId);
        // Channels match as exact strings, so "02" or " 2" reach the default branch. msgId and
        // values pass through unchanged.
        switch (channel) {
            case "0": PermissionManager.Instance().DoMessageProcess(msgId, values); break;
            case "1": MarsPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "2": GooglePlatform.Instance().DoMessageProcess(msgId, values); break;
            case "4": FacebookPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "6": TwitterPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "7": TelephoneVerifyPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "9": MobileMailPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "10": PribevanPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "11": TelephoneLoginPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "14": MailVerifyPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "16": MoJoyPlatform.Instance().DoMessageProcess(msgId, values); break;
            case "17": LocalNotificationPlatform.Instance().DoMessageProcess(msgId, values); break;
            // Unknown channels are only logged; nothing is reported back to the game.
            default: UjLog.LogWarn("[MarsMain] no receiver for channel " + channel);
        }
    }

    /**
     * values[0] is the message id, the rest its values.
     */
    public void SendExtendMessage(String channel, String[] values) {
        // values must hold at least the message id, because an empty array gives a negative size
        // and throws. {"m","a","b"} gives rest {"a","b"} and message id "m".
        String[] rest = new String[values.length - 1];
        System.arraycopy(values, 1, rest, 0, rest.length);
        UjLog.LogInfo("[MarsMain] SendExtendMessage " + channel + "/" + values[0]);
        switch (channel) {
            case "105": ErolabsPlatform.Instance().DoMessageProcess(values[0], rest); break;
            default: UjLog.LogWarn("[MarsMain] no receiver for extend channel " + channel);
        }
    }
}
