/*
 * Acts as platform type 6 for BasePlatform's initialise and login, and turns channel "6" messages
 * into the game's Twitter events. Login starts TwitterManager's request only once the agent
 * messenger is ready. The static setters store each account value twice, once with saveAccount and
 * once with saveSysAccount, under the same key. Message ids "1" to "3" are mapped by reflection to
 * the public MsgProcess* methods, which pass the values unchanged to Callback.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.twitter.TwitterManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Twitter sign-in (platform type 6, the PIN flow of TwitterManager) and channel "6": failed token
 * verifications and tweet results.
 */
public class TwitterPlatform extends BasePlatform {
    private static TwitterPlatform instance = null;

    public static MessageProcess Callback = null;

    public static final String TWITTER_PLATFORM_LOGIN_VERIFY_FAILED = "1";
    public static final String TWITTER_PLATFORM_POST_TWEET_SUCCEEDED = "2";
    public static final String TWITTER_PLATFORM_POST_TWEET_FAILED = "3";

    /**
     * Initialised at its declaration, which runs before the constructor body, so the map already
     * exists when the handlers are put in.
     */
    private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public interface MessageProcess {
        void doTwitterEventLoginVerifyFailed(String[] ar_param);

        void doTwitterEventPostTweetSucceeded(String[] ar_param);

        void doTwitterEventPostTweetFailed(String[] ar_param);
    }

    public static TwitterPlatform Instance() {
        if (instance == null)
            instance = new TwitterPlatform();

        return instance;
    }

    public TwitterPlatform() {
        // 6 is the platform type, the same number that SavedTokenLoginTask sends to the dispatcher
        // for this account.
        super(6);
        try {
            // getMethod only finds public methods. If a name here stops matching, the exception
            // ends the try and the later ids stay unmapped.
            messageHandlers.put(TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, getClass().getMethod("MsgProcessLoginVerifyFailed", String[].class));
            messageHandlers.put(TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, getClass().getMethod("MsgProcessPostTweetSucceeded", String[].class));
            messageHandlers.put(TWITTER_PLATFORM_POST_TWEET_FAILED, getClass().getMethod("MsgProcessPostTweetFailed", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("TwitterPlatform : do init");
        // No setup is needed, so initialising always succeeds.
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        // Returns false and starts nothing while the agent messenger is not ready.
        if (!AgentMessenger.getInstance().isReady())
            return false;

        UjLog.LogInfo("TwitterPlatform : do login");
        TwitterManager.getInstance().requestLogin();
        return true;
    }

    /**
     * SavedTokenLoginTask calls each of these pairs after the token is verified.
     */
    public static void SetTwitterAccountUID(String uid) { saveAccount("Twitter_Account_UID", uid); }
    public static void SetSysTwitterAccountUID(String uid) { saveSysAccount("Twitter_Account_UID", uid); }
    public static void SetTwitterAccountDisplayName(String name) { saveAccount("Twitter_Account_DisplayName", name); }
    public static void SetSysTwitterAccountDisplayName(String name) { saveSysAccount("Twitter_Account_DisplayName", name); }
    public static void SetTwitterAccountPhotoURL(String url) { saveAccount("Twitter_Account_PhotoURL", url); }
    public static void SetSysTwitterAccountPhotoURL(String url) { saveSysAccount("Twitter_Account_PhotoURL", url); }

    /**
     * A tweet's success carries no values (null).
     */
    public void DoMessageProcess(String port, String[] parm) {
        try {
            // When parm is null, new Object[]{parm} is a one-element array holding null, so the
            // handler still gets one argument. An unknown port's null Method throws
            // NullPointerException, which is caught and printed.
            messageHandlers.get(port).invoke(TwitterPlatform.Instance(), new Object[]{parm});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessLoginVerifyFailed(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifyFailed");
        else
            Callback.doTwitterEventLoginVerifyFailed(param);
    }

    /**
     * The null values of a successful tweet pass straight through to the callback.
     */
    public void MsgProcessPostTweetSucceeded(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetSucceeded");
        else
            Callback.doTwitterEventPostTweetSucceeded(param);
    }

    public void MsgProcessPostTweetFailed(String[] param) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetFailed");
        else
            Callback.doTwitterEventPostTweetFailed(param);
    }
}
