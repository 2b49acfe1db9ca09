/*
 * Routes channel "1" messages to the game's Callback and opens the SDK's news, FAQ, fan-page,
 * user-centre and web screens. DoMessageProcess matches a message id against the
 * MARS_PLATFORM_MSG_* constants and calls the matching MessageProcess event with the message's
 * values. Nothing is delivered until the game sets Callback. The panel openers either show a
 * configured URL in web frame 120 at once, or record an action with LoginMgr and run it now when
 * logged in, otherwise after a hashed-account login.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.cast.response.HashedAccountLoginResponse;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

/**
 * Channel "1": login, account and network results for the game.
 */
public class MarsPlatform {
    private static MarsPlatform instance = null;

    /**
     * Set by the game; while it is null every message is logged as an error and dropped.
     */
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

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static MarsPlatform Instance() {
        if (instance == null)
            instance = new MarsPlatform();

        return instance;
    }

    /**
     * Each id maps to exactly one event, and "5" is the only event that gets no values. An unknown
     * id such as "12" only logs a warning. The Callback check comes first, so a missing callback
     * drops unknown ids too. Switching on a null msgId throws NullPointerException.
     */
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

    /** Opens the url in the SDK's web frame (inApp) or in the device's browser, titled title. */
    public static void OpenURL(String url, boolean inApp, String title) {
        // inApp passes {url, title, view name} to frame 120, which ViewManager builds as a
        // WebViewFrame. Otherwise an ACTION_VIEW intent hands the parsed URL to the system.
        if (inApp)
            ViewManager.Instance().showFrameWithData(120, new Object[]{url, title, "view_webview_embedded"});
        else
            MarsMain.Instance().GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void OpenNewsPanel() {
        // Menu type 2 only supplies the in-app title when NEWS_URL is set; otherwise
        // ACTION_OPEN_NEWS runs behind the login check.
        OpenWebPanel(MarsDefine.NEWS_URL, 2, LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS);
    }

    public static void OpenFaqPanel() {
        // Works like the news panel, with FAQ_URL, menu type 5 and ACTION_OPEN_FAQ.
        OpenWebPanel(MarsDefine.FAQ_URL, 5, LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ);
    }

    public static void OpenFanPagePanel() {
        // Shows frame 107 (FanPageFrameView) without history and with no login check.
        ViewManager.Instance().showFrameWithoutHistory(ViewManager.FRAME_FAN_PAGE);
    }

    public static void OpenUserCenterPanel() {
        // There is no URL form here, so this always takes the login-gated action path.
        OpenAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_USER_CENTER_PANEL);
    }

    /** A set url opens at once; without one the SDK web page opens, after a login when needed. */
    private static void OpenWebPanel(String url, int menuType, LoginMgr.ActionAfterLogin action) {
        // url must not be null, because equals is called on it; an empty string means no URL is
        // configured.
        if (!url.equals("")) {
            OpenURL(url, true, new SingleUserCenterItem(menuType).getMenuTitle());
            return;
        }
        OpenAfterLogin(action);
    }

    /** Runs the action at once when logged in; else logs in by hashed account id, which runs it. */
    private static void OpenAfterLogin(LoginMgr.ActionAfterLogin action) {
        // The action is stored before the login check so that both branches see it.
        LoginMgr.Instance().SetActionAfterLogin(action);
        if (LoginMgr.Instance().CheckLoginState()) {
            HashedAccountLoginResponse.handleActionAfterLogin();
        } else {
            // Marks the login as started from the SDK's own UI before the hashed-account login
            // request is made.
            LoginMgr.Instance().SetIsUJLoginUI(true);
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }
}
