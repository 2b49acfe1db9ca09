/*
 * Stores Facebook access tokens as Gson JSON in the app's default SharedPreferences. Each key gets
 * the environment type plus "-" as a prefix. Saved key names are also tracked in a JSON dictionary
 * kept under "Facebook_Prefs_Dictionary", so removeAll can find them later. getInstance sets the
 * preferences, prefix and dictionary, so it must be called before the instance methods. removeAll
 * drops the singleton so the next getInstance builds it again.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPrefs {
    private static FacebookPrefs instance = null;
    private static SharedPreferences prefs;
    private static JSONObject dictionary;
    /**
     * An environment of "dev" turns "FB_Game_token" into "dev-FB_Game_token". An empty or null
     * environment leaves keys unprefixed.
     */
    private static String keyPrefix = "";

    public FacebookPrefs(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public static FacebookPrefs getInstance( ) {
        if (instance == null) {
            instance = new FacebookPrefs(MarsMain.Instance().GetContext());
        }
        // If the stored dictionary does not parse, dictionary stays null and loading is tried
        // again on the next call.
        if (dictionary == null) {
            try {
                String environment = MarsDefine.ENVIRONMENT_TYPE;
                if (environment != null && !environment.equals("")){
                    keyPrefix = environment + "-";
                } else {
                    keyPrefix = "";
                }
                dictionary = new JSONObject(prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            } catch (JSONException e) {
                UjLog.LogErr(e.getMessage());
            }
        }
        return instance;
    }

    public AccessToken getToken(String key, String defaultValue)
    {
        Gson gson = new Gson();
        // The prefixed key is read first. The unprefixed key is only the fallback when no prefixed
        // entry exists.
        if (prefs.contains(keyPrefix + key)) {
            return gson.fromJson(prefs.getString(keyPrefix + key, ""), AccessToken.class);
        }
        else {
            return gson.fromJson(prefs.getString(key, ""), AccessToken.class);
        }
    }

    public void removeAll() {
        try {
            // This reloads the persisted dictionary rather than the in-memory one, so the key list
            // matches what is on disk.
            dictionary = new JSONObject(prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            Iterator<String> iter = dictionary.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                UjLog.LogDebug("[Facebook Prefs] Delete data:" +key);
                // Dictionary entries hold bare keys, so the current prefix is added back when
                // removing them.
                prefs.edit().remove(keyPrefix + key).apply();
            }
            prefs.edit().remove("Facebook_Prefs_Dictionary").apply();
            instance = null;
            dictionary = null;
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    public void saveToken(String key, AccessToken token)
    {
        try {
            // Only the key name matters; the value is left empty.
            dictionary.put(key, "");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        String value = new Gson().toJson(token);
        prefs.edit().putString(keyPrefix + key, value).apply();
        // The dictionary is written again after every save, so removeAll sees the new key.
        prefs.edit().putString("Facebook_Prefs_Dictionary", dictionary.toString()).apply();
    }


    public void clear2()
    {
        // This wipes the whole default preferences file, not only the Facebook entries. The
        // in-memory dictionary and singleton are left untouched.
        prefs.edit().clear().apply();
    }

}
