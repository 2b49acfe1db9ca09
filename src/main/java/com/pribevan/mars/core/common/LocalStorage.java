/*
 * A per-game key-value store built on PrefsBase and loaded under "LocalStorage" from the MarsMain
 * context. The capitalised wrappers and putString forward to the PrefsBase getters and setters.
 * Both clear hooks call removeStoredValues.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.cast.PrefsBase;

/**
 * The game-local store: what the SDK keeps for this game on this device (verify states, backups,
 * saved tokens). Both call styles reach the same keys.
 */
public class LocalStorage extends PrefsBase {
    private static LocalStorage instance = null;

    public static LocalStorage Instance() {
        if (instance == null)
            instance = new LocalStorage();

        return instance;
    }

    /**
     * Returns the same singleton as Instance.
     */
    public static LocalStorage getInstance() {
        return Instance();
    }

    private LocalStorage() {
        // MarsMain.Init must have run, since the context is taken when the store is first created.
        super(MarsMain.Instance().GetContext());
        loadForKey("LocalStorage");
    }

    public String GetString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void SetString(String key, String value) {
        setString(key, value);
    }

    public boolean GetBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void SetBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public boolean HasKey(String key) {
        return hasKey(key);
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    @Override
    public void onClearAll() {
        // A full clear and a Mars-only clear do the same thing here.
        onClearMars();
    }

    @Override
    public void onClearMars() {
        removeStoredValues();
    }
}
