package com.pribevan.mars.core.common.cast;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pribevan.mars.MarsDefine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Prefs base class
 *
 */
public abstract class PrefsBase {

    protected SharedPreferences prefs;

    protected JSONObject cache = new JSONObject();

    private String keyPrefix = "";

    private String keySuffix = "";

    /**
     * Constructor of class PrefsBase.
     *
     * @param context The Context.
     */
    public PrefsBase(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        keyPrefix = (MarsDefine.ENVIRONMENT_TYPE != null && !MarsDefine.ENVIRONMENT_TYPE.equals(""))? MarsDefine.ENVIRONMENT_TYPE + "-" : "";
    }

    protected boolean loadCache(){
        try {
            String jsonString = prefs.getString(cacheKey(), new JSONObject().toString());
            cache = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Set the cache key suffix and reload the cache.
     */
    protected boolean loadForKey(String key){
        keySuffix = key;
        return loadCache();
    }

    protected String cacheKey(){
        return keyPrefix + keySuffix;
    }

    /**
     * Debug message hook, does nothing here.
     */
    protected void log(String message) {
    }
    /**
     *  Clear all prefs.
     */
    public void clearAll() {
        log(getClass().getName() + " - clear all prefs...");
        onClearAll();
    }
    /**
     *  Clear some prefs for mars.
     */
    public void clearMarsPrefs() {
        log(getClass().getName() + " - clear mars prefs...");
        onClearMars();
    }
    /**
     * Clear all prefs.
     */
    public abstract void onClearAll();
    /**
     * Clear some prefs for mars.
     */
    public abstract void onClearMars();

    /**
     * Removes the store's JSON and the plain keys that setX wrote beside it, and empties the cache.
     */
    protected void removeStoredValues() {
        SharedPreferences.Editor editor = prefs.edit().remove(cacheKey());
        for (Iterator<String> keys = cache.keys(); keys.hasNext(); )
            editor.remove(keys.next());
        editor.apply();
        cache = new JSONObject();
    }

    /**
     * Check a non-empty String value exists for the key.
     */
    public boolean hasKey(String key) {
        return !getString(key, "").equals("");
    }

    /**
     * Set permanent key-value Int data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setIntForever(String key, int value){
        log("Pref - SetValueForever : " + key);
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Set permanent key-value Long data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setLongForever(String key, Long value){
        log("Pref - SetValueForever : " + key);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Set permanent key-value String data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setStringForever(String key, String value){
        log("Pref - SetValueForever : " + key);
        prefs.edit().putString(key, value).apply();
    }

	/**
     * Set key-value Int data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setInt(String key, int value) {
        log("Pref - SetValue : " + key);
        try {
            cache.put(key, value);
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        prefs.edit().putString(cacheKey(), cache.toString()).apply();
        prefs.edit().putInt(key, value).apply();
    }

	/**
     * Set key-value Long data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setLong(String key, Long value) {
        log("Pref - SetValue : " + key);
        try {
            cache.put(key, value);
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        prefs.edit().putString(cacheKey(), cache.toString()).apply();
        prefs.edit().putLong(key, value).apply();
    }
	
	/**
     * Set key-value String data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setString(String key, String value) {
        log("Pref - SetValue : " + key);
        try {
            cache.put(key, value);
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        prefs.edit().putString(cacheKey(), cache.toString()).apply();
        prefs.edit().putString(key, value).apply();
    }

	/**
     * Set key-value JSONObject data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setJson(String key, JSONObject value) {
        log("Pref - SetValue : " + key);
        try {
            cache.put(key, value);
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        prefs.edit().putString(cacheKey(), cache.toString()).apply();
        prefs.edit().putString(key, value.toString()).apply();
    }

    /**
     * Set key-value Boolean data.
     *
     * @param key The key.
     * @param value The value to store.
     */
    public void setBoolean(String key, boolean value) {
        log("Pref - SetValue : " + key);
        try {
            cache.put(key, value);
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        prefs.edit().putString(cacheKey(), cache.toString()).apply();
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Get key-value Int data.
     *
     * @param key The key.
     * @param defaultValue The default value if there is no previous value
     * @return The Int value key.
     */
    public int getInt(String key, int defaultValue){
        try {
            int value = defaultValue;
            if(cache.has(key)){
                value = cache.getInt(key);
            }
            else {
                value = prefs.getInt(key, defaultValue);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Get key-value Long data.
     *
     * @param key The key.
     * @param defaultValue The default value if there is no previous value
     * @return The Long value key.
     */
    public Long getLong(String key, Long defaultValue){
        try {
            Long value = defaultValue;
            if(cache.has(key)){
                value = cache.getLong(key);
            }
            else {
                value = prefs.getLong(key, defaultValue);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
            return Long.valueOf("0");
        }
	}
	
	/**
     * Get key-value String data.
     *
     * @param key The key.
     * @param defaultValue The default value if there is no previous value
     * @return The String value key.
     */
    public String getString(String key, String defaultValue){
        try {
            String value = defaultValue;
            if(cache.has(key)){
                value = cache.getString(key);
            }
            else {
                value = prefs.getString(key, defaultValue);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
	}

    /**
     * Get key-value JSONObject data.
     *
     * @param key The key.
     * @param defaultValue The default value if there is no previous value
     * @return The JSONObject value key.
     */
    public JSONObject getJson(String key, JSONObject defaultValue){
        try {
            JSONObject value = defaultValue;
            if(cache.has(key)){
                value = new JSONObject(cache.getString(key));
            }
            else {
                value = new JSONObject(prefs.getString(key, defaultValue.toString()));
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get key-value Boolean data.
     *
     * @param key The key.
     * @param defaultValue The default value if there is no previous value
     * @return The Boolean value key.
     */
    public boolean getBoolean(String key, boolean defaultValue){
        try {
            boolean value = defaultValue;
            if(cache.has(key)){
                value = cache.getBoolean(key);
            }
            else {
                value = prefs.getBoolean(key, defaultValue);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
