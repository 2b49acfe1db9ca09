/*
 * First half of the PIN login, run on its own thread. Using only the consumer key and secret, it
 * asks for a request token with the Twitter_Callback_URL resource as callback. It stores that
 * token on the manager for PinVerifyTask and opens frame 126 with the authentication URL, where
 * the user obtains the PIN that verifyPin expects.
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.ViewManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

class RequestTokenTask implements Runnable {
    final TwitterManager manager;

    RequestTokenTask(TwitterManager twitterManager) {
        this.manager = twitterManager;
    }

    @Override
    public void run() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        // Access token and secret are cleared because twitter4j refuses to fetch a request token
        // while an access token is configured.
        configurationBuilder.setDebugEnabled(true).setOAuthConsumerKey(this.manager.consumerKey).setOAuthConsumerSecret(this.manager.consumerSecret).setOAuthAccessToken(null).setOAuthAccessTokenSecret(null);
        Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
        try {
            this.manager.requestToken = twitter.getOAuthRequestToken(UjTools.GetStringResource("Twitter_Callback_URL"));
            // Stored before the frame opens, so a PIN entered on that page finds the token in
            // verifyPin.
            ViewManager.getInstance().showFrameWithData(126, new Object[]{this.manager.requestToken.getAuthenticationURL()});
        } catch (TwitterException e) {
            // On failure no earlier request token is left for verifyPin, and the game is told.
            this.manager.requestToken = null;
            e.printStackTrace();
            UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "RT" + e.getErrorCode() + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
            // Failures reach the game on channel "6" with an "RT" prefix, which sets them apart
            // from the "RAT" codes of the PIN step.
            MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[]{"RT" + e.getErrorCode()});
        }
    }
}
