/*
 * Singleton that coordinates Twitter login and posting for the game. setCredentials must run
 * first: until all four keys are non-empty, every public entry shows a toast and returns. login
 * and tweet reuse a saved user token pair when both halves exist. Otherwise they record the
 * pending action, text and media and start RequestTokenTask, and requestLogin always starts it.
 * verifyPin later runs PinVerifyTask, which reads these shared package-private fields, and each
 * network step runs on a new thread.
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.UjTools;

import twitter4j.auth.RequestToken;

public class TwitterManager {
    private static TwitterManager instance;
    String accessToken;
    String accessTokenSecret;
    String consumerKey;
    String consumerSecret;
    byte[] mediaBytes;
    /**
     * 0 means none, 1 a login request, 2 login and 3 tweet; PinVerifyTask reads it to know what to
     * resume.
     */
    int pendingAction;
    String pendingText;
    /**
     * Set by RequestTokenTask and cleared to null on its failure; verifyPin does nothing while it
     * is null.
     */
    RequestToken requestToken;

    private boolean isConfigured() {
        // Calling equals on a null field here would throw NullPointerException, so setCredentials
        // needs non-null arguments.
        if (this.consumerKey.equals("") || this.consumerSecret.equals("") || this.accessToken.equals("") || this.accessTokenSecret.equals("")) {
            UjTools.SafeToast(UjTools.GetStringResource("TwitterSettingsNotReady"));
            return false;
        }
        return true;
    }

    public static TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    final void loginWithSavedTokens(String text, String token, String secret) {
        new Thread(new SavedTokenLoginTask(this, token, secret, text)).start();
    }

    void postTweet(String text, byte[] media, String token, String secret) {
        new Thread(new TweetPostTask(this, token, secret, text, media)).start();
    }

    private String getSavedAccessToken() {
        String savedGameData = LocalStorage.getInstance().getString("Twitter_Access_Token", "");
        // SystemData wins only when USE_SYSTEM_DATA is on and it holds a non-empty value;
        // otherwise the LocalStorage value is used, "" when absent.
        if (!MarsDefine.USE_SYSTEM_DATA || SystemData.Instance().get("SYS_Twitter_Access_Token").equals("")) {
            return savedGameData;
        }
        return SystemData.Instance().get("SYS_Twitter_Access_Token");
    }

    private void startRequestTokenFlow() {
        new Thread(new RequestTokenTask(this)).start();
    }

    private String getSavedAccessTokenSecret() {
        String savedGameData = LocalStorage.getInstance().getString("Twitter_Access_Token_Secret", "");
        if (!MarsDefine.USE_SYSTEM_DATA || SystemData.Instance().get("SYS_Twitter_Access_Token_Secret").equals("")) {
            return savedGameData;
        }
        return SystemData.Instance().get("SYS_Twitter_Access_Token_Secret");
    }

    public TwitterManager() {
        this.requestToken = null;
        this.pendingAction = 0;
        this.mediaBytes = null;
        this.pendingText = "";
        this.consumerKey = "";
        this.consumerSecret = "";
        this.accessToken = "";
        this.accessTokenSecret = "";
    }

    public void login(String text) {
        if (!isConfigured()) {
            return;
        }
        // Set before the saved-token check, so a later PIN verification resumes as a login even
        // when this call took the saved path.
        this.pendingAction = 2;
        String savedAccessToken = getSavedAccessToken();
        String savedAccessTokenSecret = getSavedAccessTokenSecret();
        if (!savedAccessToken.equals("") && !savedAccessTokenSecret.equals("")) {
            // On this path the text goes straight to the task and pendingText is left unchanged.
            loginWithSavedTokens(text, savedAccessToken, savedAccessTokenSecret);
            return;
        }
        this.pendingText = text;
        startRequestTokenFlow();
    }

    public void setCredentials(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    public void tweet(String text, byte[] media) {
        if (!isConfigured()) {
            return;
        }
        this.pendingAction = 3;
        String savedAccessToken = getSavedAccessToken();
        String savedAccessTokenSecret = getSavedAccessTokenSecret();
        if (!savedAccessToken.equals("") && !savedAccessTokenSecret.equals("")) {
            postTweet(text, media, savedAccessToken, savedAccessTokenSecret);
            return;
        }
        this.pendingText = text;
        // Copied so later changes to the caller's array do not alter the pending media (null
        // for a text-only tweet). The saved-token path above hands the caller's array straight on.
        this.mediaBytes = media == null ? null : media.clone();
        startRequestTokenFlow();
    }

    public void requestLogin() {
        if (!isConfigured()) {
            return;
        }
        this.pendingAction = 1;
        // The PIN flow always starts here, even when a saved token pair exists.
        startRequestTokenFlow();
    }

    public void verifyPin(String pin) {
        // An empty or null PIN, or no request token yet, is ignored silently; no failure message
        // is sent.
        if (this.requestToken == null || pin == null || pin.equals("")) {
            return;
        }
        new Thread(new PinVerifyTask(this, pin)).start();
    }
}
