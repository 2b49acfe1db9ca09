package com.pribevan.mars.twitter;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;

import java.io.ByteArrayInputStream;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts one status, with an attached image when there is one, using the given user token pair.
 * It reports the result on MarsMain channel "6" and with a toast.
 */
class TweetPostTask implements Runnable {
    final String accessToken, accessTokenSecret;
    final TwitterManager manager;
    final byte[] media;
    final String text;

    TweetPostTask(TwitterManager twitterManager, String token, String secret, String text, byte[] media) {
        this.manager = twitterManager;
        this.accessToken = token;
        this.accessTokenSecret = secret;
        this.text = text;
        this.media = media;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setDebugEnabled(true).setOAuthConsumerKey(this.manager.consumerKey).setOAuthConsumerSecret(this.manager.consumerSecret).setOAuthAccessToken(this.accessToken).setOAuthAccessTokenSecret(this.accessTokenSecret);
            StatusUpdate statusUpdate = new StatusUpdate(this.text);
            // The text also serves as the media file name; a null media posts the text alone.
            if (this.media != null)
                statusUpdate.setMedia(this.text, new ByteArrayInputStream(this.media));
            Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
            Status update = twitter.updateStatus(statusUpdate);
            UjLog.LogInfo(update.getText());
            MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
            UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
        } catch (TwitterException e) {
            e.printStackTrace();
            // The empty-string concatenation turns the int error code into the message argument.
            MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[]{"" + e.getErrorCode()});
            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
        }
    }
}
