/*
 * Sends the OS and the settings version last stored. Each name/value pair in the reply's settings
 * object is copied into MarsPrefs, and then the reply's version is stored. The stored version is
 * what the next request sends.
 */
package com.pribevan.mars.net.marsagent.cast;

import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Protocol 0, cmd 200: fetches the SDK settings ("settings": name -> value, e.g. UserRule and
 * PrivacyPolicy URLs) and keeps each in MarsPrefs under its name.
 */
public class RequestSettings extends NetCommand {
    public RequestSettings(int mode) {
        super(mode);
        commandId = 200;
        replyCode = 201;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put(MarsNetworkAgent.JDKEY_OS, MarsNetworkAgent.OS_ANDROID);
            // Reads the version that handleResponse saved earlier; until a reply has been stored,
            // the getString default is sent.
            json.put(MarsNetworkAgent.JDKEY_SETTING_VERSION, MarsPrefs.Instance().getString(MarsNetworkAgent.JDKEY_SETTING_VERSION, ""));
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestSettings.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            JSONObject settings = response.getJSONObject("settings");
            // Every value is written as a string and overwrites any earlier value under that key;
            // keys absent from this reply keep their old stored values.
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                MarsPrefs.Instance().setString(key, settings.getString(key));
            }
            // The version is saved only after the whole loop succeeds. A JSONException partway,
            // such as a missing settings object, skips it, so the old version is sent again.
            MarsPrefs.Instance().setString(MarsNetworkAgent.JDKEY_SETTING_VERSION, response.getString(MarsNetworkAgent.JDKEY_SETTING_VERSION));
        } catch (JSONException e) {
            UjLog.LogErr(RequestSettings.class.getSimpleName(), e);
        }
    }
}
