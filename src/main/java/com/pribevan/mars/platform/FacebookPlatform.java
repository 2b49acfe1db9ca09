/*
 * Drives Facebook sign-in and routes Facebook results to the game. Initialize registers the
 * platform as type 1 with PlatformMgr. Login starts a forced login with the given permissions, but
 * only once the messenger is ready. Result messages reach DoMessageProcess on port "1", "2" or
 * "3". A reflection map turns each port into the matching public MsgProcess method, which forwards
 * the values to the game's Callback or logs an error when none is set. The static setters store
 * account fields under fixed keys in the game store or the SYS_ store.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.net.AgentMessenger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook sign-in (platform type 1) and channel "4": the results of the Facebook calls, each
 * tagged with the API it answers (values[0]).
 */
public class FacebookPlatform extends BasePlatform {
    /**
     * Created lazily by Instance() without locking. The constructor is public, but
     * DoMessageProcess always invokes handlers on this instance.
     */
    private static FacebookPlatform instance = null;

    /**
     * Set by the game; while it is null, every result is logged as an error and dropped.
     */
    public static MessageProcess Callback = null;

    public static final String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static final String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static final String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";

    public static final String LOGIN_API = "Login";
    public static final String REQUEST_PERMISSION_API = "RequestPermission";
    public static final String SHARER_API = "Sharer";
    public static final String SHAREPHOTO_API = "SharePhoto";
    public static final String FRIENDLIST_API = "FriendList";

    /**
     * Maps each port to a handler method on this class, filled once in the constructor.
     */
    private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public interface MessageProcess {
        void doFacebookEventOnSuccess(String[] ar_param);

        void doFacebookEventOnCancel(String[] ar_param);

        void doFacebookEventOnError(String[] ar_param);
    }

    public static FacebookPlatform Instance() {
        if (instance == null)
            instance = new FacebookPlatform();

        return instance;
    }

    public FacebookPlatform() {
        super(1);
        try {
            // getMethod finds only public methods, so the MsgProcess handlers must stay public and
            // keep these names. If one lookup fails, the stack trace is printed and the ports
            // after it stay unmapped.
            messageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            messageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            messageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("FacebookPlatform : do init");
        return true;
    }

    /**
     * params are the read permissions to ask for.
     */
    @Override
    protected boolean DoLogin(Object[] params) {
        // Returns false without starting anything when the messenger is not ready.
        if (!AgentMessenger.getInstance().isReady())
            return false;

        UjLog.LogInfo("FacebookPlatform : do login");
        // Copies the Object params into a String[]. An element that is not a String makes
        // Arrays.copyOf throw ArrayStoreException.
        FacebookManager.getInstance().forceLogin(Arrays.copyOf(params, params.length, String[].class), 1);
        return true;
    }

    public static void LogOut() {
        FacebookManager.getInstance().logOut2();
    }

    public static void SetFacebookDisplayName(String name) { saveAccount("Facebook_DisplayName", name); }
    public static void SetSysFacebookDisplayName(String name) { saveSysAccount("Facebook_DisplayName", name); }
    public static void SetFacebookUID(String uid) { saveAccount("Facebook_UID", uid); }
    public static void SetSysFacebookUID(String uid) { saveSysAccount("Facebook_UID", uid); }
    public static void SetFacebookPhotoUri(String uri) { saveAccount("Facebook_PhotoUri", uri); }
    public static void SetSysFacebookPhotoUri(String uri) { saveSysAccount("Facebook_PhotoUri", uri); }

    public void DoMessageProcess(String port, String[] parm) {
        try {
            // An unknown port gives a null Method. The resulting NullPointerException is caught
            // and printed like any handler error, so the message is dropped.
            messageHandlers.get(port).invoke(FacebookPlatform.Instance(), new Object[]{parm});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessOnSuccess(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookEventOnSuccess");
        else
            Callback.doFacebookEventOnSuccess(param);
    }

    public void MsgProcessOnCancel(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookEventOnCancel");
        else
            Callback.doFacebookEventOnCancel(param);
    }

    public void MsgProcessOnError(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookEventOnError");
        else
            Callback.doFacebookEventOnError(param);
    }
}
