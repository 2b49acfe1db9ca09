package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;

/**
 * A sign-in platform. The game initialises it once, which registers it with PlatformMgr; only a
 * registered platform is offered for login and binding.
 */
public abstract class BasePlatform {
    protected final int platformType;

    protected BasePlatform(int platformType) {
        this.platformType = platformType;
    }

    protected abstract boolean DoInitialize(Object[] params);

    protected abstract boolean DoLogin(Object[] params);

    public boolean Initialize(Object... params) {
        if (!DoInitialize(params))
            return false;
        PlatformMgr.Instance().register(platformType, this);
        return true;
    }

    public boolean Login(Object... params) {
        return DoLogin(params);
    }

    // A signed-in account's field: the game's store, and the "SYS_" store the Sys setters write
    protected static void saveAccount(String key, String value) {
        LocalStorage.getInstance().putString(key, value);
    }

    protected static void saveSysAccount(String key, String value) {
        SystemData.Instance().set("SYS_" + key, value);
    }
}
