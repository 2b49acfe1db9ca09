package com.pribevan.mars.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * The platforms that the game has initialised, by platform type.
 */
public class PlatformMgr {
    private static PlatformMgr instance = null;

    private final Map<Integer, BasePlatform> platforms = new HashMap<Integer, BasePlatform>();

    public static PlatformMgr Instance() {
        if (instance == null)
            instance = new PlatformMgr();

        return instance;
    }

    void register(int platformType, BasePlatform platform) {
        platforms.put(platformType, platform);
    }

    public boolean isRegister(int platformType) {
        return platforms.containsKey(platformType);
    }

    // null when the game has not initialised that platform
    public BasePlatform GetPlatform(int platformType) {
        return platforms.get(platformType);
    }
}
