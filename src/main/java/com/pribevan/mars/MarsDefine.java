package com.pribevan.mars;

/**
 * The SDK's build settings.
 */
public class MarsDefine {
    public static final String VERSION = "1.0.0";

    /** Prefixes stored keys ("dev" stores "dev-KEY"); empty for none. */
    public static final String ENVIRONMENT_TYPE = "";

    /** Mirror account data into the "SYS_" store (SystemData). */
    public static final boolean USE_SYSTEM_DATA = true;

    /** SystemData lives in shared storage and needs the storage permissions. */
    public static final boolean ENABLE_EXTERNAL_STORAGES = false;

    public static final boolean USE_PRIBEVAN_FACEBOOK = false;

    /** 1 opens frame 114 on switch account; any other value opens 109. */
    public static final int CLIENT_UI_TYPE = 0;

    /** Seconds before Agree can be pressed. */
    public static final int AGREEMENT_COUNTDOWN = 5;

    /** Seconds before a mail verify code may be sent again. */
    public static final int MAIL_VERIFYCODE_RESEND_TIME = 60;

    /** Empty URLs open the UJ web page instead. */
    public static final String NEWS_URL = "";
    public static final String FAQ_URL = "";
    public static final String FAN_PAGE_URL = "https://www.example.com/fanpage";

    /** Login types offered: 1 Facebook, 3 Google, 6 Twitter, 9 guest, 23 Apple. */
    private static final int[] LOGIN_TYPES = {1, 3, 6, 9, 23};

    /** User centre rows 0 to 13. */
    private static final int MENU_COUNT = 14;

    public static boolean isLoginTypeEnabled(int type) {
        for (int t : LOGIN_TYPES) {
            if (t == type)
                return true;
        }
        return false;
    }

    public static boolean isMenuEnabled(int menuType) {
        return menuType >= 0 && menuType < MENU_COUNT;
    }
}
