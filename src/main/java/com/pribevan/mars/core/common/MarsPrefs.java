/*
 * An app-wide PrefsBase store that loads its cache on first use. Its two clear hooks differ:
 * onClearAll empties the whole preferences file and replaces the cache, while onClearMars calls
 * removeStoredValues.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.cast.PrefsBase;

import org.json.JSONObject;

/**
 * The SDK's app-wide store.
 */
public class MarsPrefs extends PrefsBase {
    private static MarsPrefs instance = null;

    public static MarsPrefs Instance() {
        if (instance == null)
            instance = new MarsPrefs();

        return instance;
    }

    private MarsPrefs() {
        super(MarsMain.Instance().GetContext());
        loadCache();
    }

    @Override
    public void onClearAll() {
        prefs.edit().clear().apply();
        cache = new JSONObject();
    }

    @Override
    public void onClearMars() {
        removeStoredValues();
    }
}
