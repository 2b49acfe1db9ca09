/*
 * Verifies a saved Twitter access token pair. If Twitter accepts it, the task stores the account's
 * id, name and photo and passes the pair on as an SNS login for platform type 6. run does the
 * whole exchange in one pass. A failure shows a toast and sends a login-verify-failed message on
 * channel "6".
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Logs in with a saved user token pair: the token is checked against Twitter (verify
 * credentials), the account is stored and the pair goes to the dispatcher.
 */
class SavedTokenLoginTask implements Runnable {
    final TwitterManager manager;
    final String accessToken, accessTokenSecret;
    /**
     * Used only in the success log line.
     */
    final String text;

    SavedTokenLoginTask(TwitterManager twitterManager, String token, String secret, String text) {
        this.manager = twitterManager;
        this.accessToken = token;
        this.accessTokenSecret = secret;
        this.text = text;
    }

    @Override
    public void run() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        // Combines the app's consumer key and secret, held by the manager, with the user's token
        // pair.
        configurationBuilder.setDebugEnabled(true).setOAuthConsumerKey(this.manager.consumerKey).setOAuthConsumerSecret(this.manager.consumerSecret).setOAuthAccessToken(this.accessToken).setOAuthAccessTokenSecret(this.accessTokenSecret);
        Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
        try {
            User user = twitter.verifyCredentials();
            UjLog.LogInfo("[Twitter] login " + user.getScreenName() + " " + this.text);
            TwitterPlatform.SetTwitterAccountUID(Long.toString(user.getId()));
            TwitterPlatform.SetSysTwitterAccountUID(Long.toString(user.getId()));
            TwitterPlatform.SetTwitterAccountDisplayName(user.getName());
            TwitterPlatform.SetSysTwitterAccountDisplayName(user.getName());
            // A missing profile image URL is stored as an empty string.
            String photo = user.getProfileImageURLHttps() != null ? user.getProfileImageURLHttps() : "";
            TwitterPlatform.SetTwitterAccountPhotoURL(photo);
            TwitterPlatform.SetSysTwitterAccountPhotoURL(photo);
            // The dispatcher gets the token and the secret joined by a comma, e.g. "abc,xyz".
            LoginMgr.Instance().RequestDispatcherSns(6, this.accessToken + "," + this.accessTokenSecret);
        } catch (TwitterException e) {
            e.printStackTrace();
            UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "VC" + e.getErrorCode() + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
            // Error code 89 becomes "VC89" in both the toast and the message values. The message
            // id is TwitterPlatform's login-verify-failed id.
            MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[]{"VC" + e.getErrorCode()});
        }
    }
}
