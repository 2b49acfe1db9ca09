package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Channel "1": login, account and network results for the game.
 */
public class MarsPlatform {
    private static MarsPlatform instance = null;

    public static MessageProcess Callback = null;

    public static final String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static final String MARS_PLATFORM_MSG_ERROR = "2";
    public static final String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static final String MARS_PLATFORM_MSG_NEED_RELOGIN = "4";
    public static final String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "5";
    public static final String MARS_PLATFORM_MSG_BIND_SUCCESS = "6";
    public static final String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "7";
    public static final String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "8";
    public static final String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "9";
    public static final String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "10";
    public static final String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "11";

    public interface MessageProcess {
        void doEventLoginSuccess(String[] values);
        void doEventError(String[] values);
        void doEventNetError(String[] values);
        void doEventNeedRelogin(String[] values);
        void doEventLoginViewClose();
        void doEventBindSuccess(String[] values);
        void doEventUnbindSuccess(String[] values);
        void doEventModifySuccess(String[] values);
        void doEventPasswordHadBeenModified(String[] values);
        void doEventVoiceMessageUploadResult(String[] values);
        void doEventVoicePersonalUploadResult(String[] values);
    }

    public static MarsPlatform Instance() {
        if (instance == null)
            instance = new MarsPlatform();

        return instance;
    }

    public void DoMessageProcess(String msgId, String[] values) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback, message " + msgId);
            return;
        }
        switch (msgId) {
            case MARS_PLATFORM_MSG_SUCCESS: Callback.doEventLoginSuccess(values); break;
            case MARS_PLATFORM_MSG_ERROR: Callback.doEventError(values); break;
            case MARS_PLATFORM_MSG_NET_ERROR: Callback.doEventNetError(values); break;
            case MARS_PLATFORM_MSG_NEED_RELOGIN: Callback.doEventNeedRelogin(values); break;
            case MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE: Callback.doEventLoginViewClose(); break;
            case MARS_PLATFORM_MSG_BIND_SUCCESS: Callback.doEventBindSuccess(values); break;
            case MARS_PLATFORM_MSG_UNBIND_SUCCESS: Callback.doEventUnbindSuccess(values); break;
            case MARS_PLATFORM_MSG_MODIFY_SUCCESS: Callback.doEventModifySuccess(values); break;
            case MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED: Callback.doEventPasswordHadBeenModified(values); break;
            case MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT: Callback.doEventVoiceMessageUploadResult(values); break;
            case MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT: Callback.doEventVoicePersonalUploadResult(values); break;
            default: UjLog.LogWarn("[MarsPlatform] unknown message " + msgId);
        }
    }
}
