/*
 * Second half of the PIN login, run on its own thread by verifyPin. It exchanges the request token
 * that RequestTokenTask stored, together with the user's PIN, for a user access token. The token
 * pair is saved in both LocalStorage and SystemData so that later calls to login and tweet skip
 * the PIN. The PIN frame is then closed and the step recorded in the manager's pendingAction
 * resumes. Failures are reported by toast and on channel "6" with an "RAT" code.
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.ViewManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

class PinVerifyTask implements Runnable {
    final TwitterManager manager;
    final String verifier;

    PinVerifyTask(TwitterManager twitterManager, String pin) {
        this.manager = twitterManager;
        this.verifier = pin;
    }

    @Override // java.lang.Runnable
    public void run() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        // The configured access token is the one from setCredentials; the user's request token
        // goes separately into getOAuthAccessToken below.
        configurationBuilder.setDebugEnabled(true).setOAuthConsumerKey(this.manager.consumerKey).setOAuthConsumerSecret(this.manager.consumerSecret).setOAuthAccessToken(this.manager.accessToken).setOAuthAccessTokenSecret(this.manager.accessTokenSecret);
        Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
        try {
            AccessToken oAuthAccessToken = twitter.getOAuthAccessToken(this.manager.requestToken, this.verifier);
            // Joined as "token,secret", for example "abc" and "xyz" give "abc,xyz", which is the
            // form the SNS dispatcher receives for action 1.
            String tokenPair = oAuthAccessToken.getToken() + "," + oAuthAccessToken.getTokenSecret();
            // Written to both stores so getSavedAccessToken finds the pair whichever source
            // MarsDefine.USE_SYSTEM_DATA selects.
            LocalStorage.getInstance().putString("Twitter_Access_Token", oAuthAccessToken.getToken());
            LocalStorage.getInstance().putString("Twitter_Access_Token_Secret", oAuthAccessToken.getTokenSecret());
            SystemData.Instance().set("SYS_Twitter_Access_Token", oAuthAccessToken.getToken());
            SystemData.Instance().set("SYS_Twitter_Access_Token_Secret", oAuthAccessToken.getTokenSecret());
            // The PIN is verified: the PIN page (frame 126) closes, on the UI thread.
            MarsMain.Instance().GetActivity().runOnUiThread(() -> {
                if (ViewManager.getInstance().GetCurrentFrameType() == 126)
                    ViewManager.getInstance().Close();
            });
            // 1 is requestLogin, 2 is login and 3 is tweet; any other value stops after the tokens
            // are stored and the frame is closed.
            int action = this.manager.pendingAction;
            if (action == 1) {
                LoginMgr.Instance().RequestDispatcherSns(6, tokenPair);
            } else if (action == 2) {
                this.manager.loginWithSavedTokens(this.manager.pendingText, oAuthAccessToken.getToken(), oAuthAccessToken.getTokenSecret());
            } else if (action == 3) {
                this.manager.postTweet(this.manager.pendingText, this.manager.mediaBytes, oAuthAccessToken.getToken(), oAuthAccessToken.getTokenSecret());
            }
        } catch (TwitterException twitterException) {
            twitterException.printStackTrace();
            // An error code of 32, for example, shows "RAT32" between the two resource texts.
            UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "RAT" + twitterException.getErrorCode() + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
            MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[]{"RAT" + twitterException.getErrorCode()});
        }
    }
}
