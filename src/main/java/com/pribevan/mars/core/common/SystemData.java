/*
 * A separate PrefsBase store loaded under "SystemData". LoginMgr writes to it with "SYS_"-prefixed
 * keys when MarsDefine.USE_SYSTEM_DATA is set. get and set are thin string wrappers, and both
 * clear hooks call removeStoredValues.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.cast.PrefsBase;

/**
 * The "SYS_" store used when MarsDefine.USE_SYSTEM_DATA is on. Missing keys read as "".
 */
public class SystemData extends PrefsBase {
    private static SystemData instance = null;

    public static SystemData Instance() {
        if (instance == null)
            instance = new SystemData();

        return instance;
    }

    private SystemData() {
        super(MarsMain.Instance().GetContext());
        loadForKey("SystemData");
    }

    public String get(String key) {
        return getString(key, "");
    }

    public void set(String key, String value) {
        setString(key, value);
    }

    @Override
    public void onClearAll() {
        onClearMars();
    }

    @Override
    public void onClearMars() {
        removeStoredValues();
    }
}
