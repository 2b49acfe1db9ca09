/*
 * Android side of Sign in with Apple. The static helpers hand binding, login and unbinding to
 * LoginMgr, and the queries for an Apple user ID or SIWA support always answer no. DoLogin opens
 * frame 125 with the configured SIWA web URL. Results come back as messages through
 * DoMessageProcess, which looks up a reflected handler by message id. MsgProcessSIWAResult then
 * turns the result code into one call on the static Callback, so Callback must be set before a
 * result arrives or only an error is logged.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.view.ViewManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApplePlatform extends BasePlatform {
    /**
     * Message id under which the constructor registers MsgProcessSIWAResult; DoMessageProcess is
     * called with this id for SIWA results.
     */
    public static String APPLE_PLATFORM_MSG_SIWA_RESULT = "1";
    /** The SIWA page's result address: SIWAWebURL + this + "?code=<result code>&token=<token of a success>". */
    public static final String SIWA_RESULT_PATH = "/result";
    public static final int AppleAuthorizationResult_Canceled = 3;
    public static final int AppleAuthorizationResult_Failed = 2;
    public static final int AppleAuthorizationResult_Succeeded = 0;
    public static final int AppleAuthorizationResult_password_Succeeded = 1;
    public static MessageProcess Callback = null;
    private static ApplePlatform instance = null;
    /**
     * Maps a message id to the public handler method that takes the values array.
     */
    private Map<String, Method> handlers = Collections.synchronizedMap(new HashMap<>());

    public interface MessageProcess {
        void doAppleEventSIWAFailed(String[] values);

        void doAppleEventSIWASucceeded(String[] values);

        void doAppleEventpasswordSucceeded(String[] values);

        void doEventUserCanceled(String[] values);
    }

    public static void BindByApple() {
        LoginMgr.Instance().BindByApple();
    }

    public static String GetAppleAccountDisplayName() {
        return UjTools.GetStringResource("text_apple_user");
    }

    public static String GetAppleUserID() {
        UjLog.LogWarn("[ApplePlatform] Android not support this function");
        return "";
    }

    /**
     * Created lazily on first call; the constructor fills the handler map, so messages can only be
     * dispatched after an instance exists.
     */
    public static ApplePlatform Instance() {
        if (instance == null) {
            instance = new ApplePlatform();
        }
        return instance;
    }

    public static boolean IsBindApple() {
        // True when the account's bind platform list has the "_APPLE_" entry.
        return LoginMgr.Instance().GetBindPlatformList().has("_APPLE_");
    }

    public static boolean IsSupportSIWA() {
        UjLog.LogWarn("[ApplePlatform] Android not support this function");
        return false;
    }

    public static void LoginByApple() {
        LoginMgr.Instance().LoginByApple();
    }

    public static void UnBindApple() {
        LoginMgr.Instance().UnBindApple();
    }

    @Override // com.pribevan.mars.platform.BasePlatform
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("ApplePlatform : do init");
        return true;
    }

    @Override // com.pribevan.mars.platform.BasePlatform
    protected boolean DoLogin(Object[] params) {
        // No login is attempted until the agent messenger is ready, and false is returned.
        if (!AgentMessenger.getInstance().isReady()) {
            return false;
        }
        UjLog.LogInfo("ApplePlatform : do login");
        String[] args = (String[]) params;
        String webUrl = UjTools.GetStringResource("SIWAWebURL");
        // An empty SIWAWebURL resource means there is no page to show, so the login fails with a
        // logged error.
        if (!webUrl.isEmpty()) {
            ViewManager.getInstance().showFrameWithData(125, new Object[]{webUrl});
            return true;
        }
        UjLog.LogErr("[ApplePlatform.DoLogin] miss SIWA Web URL setting.");
        return false;
    }

    /**
     * A msgId with no registered handler makes get return null, and the NullPointerException on
     * invoke is caught and printed like any handler failure. The handler always runs on the
     * singleton from Instance(), not necessarily on this object.
     */
    public void DoMessageProcess(String msgId, String[] values) {
        try {
            this.handlers.get(msgId).invoke(Instance(), new Object[]{values});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values[0] is the result code: 0 is success, 1 is success with a password, 2 is failure and
     * 3 is canceled. Any other code is ignored. A non-numeric code throws NumberFormatException, which
     * DoMessageProcess catches when the call comes through it.
     */
    public void MsgProcessSIWAResult(String[] values) {
        // For example, values {"2"} fails the first test, matches Failed and calls
        // doAppleEventSIWAFailed with the whole array. The array is passed on unchanged in every
        // branch.
        int resultCode = Integer.parseInt(values[0]);
        if (resultCode != AppleAuthorizationResult_Succeeded) {
            if (resultCode != AppleAuthorizationResult_Failed) {
                if (resultCode == AppleAuthorizationResult_Canceled) {
                    if (Callback == null) {
                        UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doEventUserCanceled");
                    } else {
                        Callback.doEventUserCanceled(values);
                    }
                } else if (resultCode == AppleAuthorizationResult_password_Succeeded) {
                    if (Callback == null) {
                        UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventpasswordSucceeded");
                    } else {
                        Callback.doAppleEventpasswordSucceeded(values);
                    }
                }
            } else {
                if (Callback == null) {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventSIWAFailed");
                } else {
                    Callback.doAppleEventSIWAFailed(values);
                }
            }
        } else {
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventSIWASucceeded");
            } else {
                Callback.doAppleEventSIWASucceeded(values);
            }
        }
    }

    public ApplePlatform() {
        // The base platform is built with id 23.
        super(23);
        try {
            // getMethod finds only public methods, so renaming MsgProcessSIWAResult or making it
            // non-public throws NoSuchMethodException here; the map then stays empty and every
            // SIWA result fails in DoMessageProcess.
            this.handlers.put(APPLE_PLATFORM_MSG_SIWA_RESULT, getClass().getMethod("MsgProcessSIWAResult", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
