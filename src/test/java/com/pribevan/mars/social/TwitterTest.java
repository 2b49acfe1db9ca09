package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.stub.TwitterApiServer;
import com.pribevan.mars.twitter.TwitterManager;
import com.pribevan.mars.view.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Twitter through twitter4j and the loopback Twitter API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private static TwitterApiServer twitter;
    private MarsAgentServer server;
    private List<String> mars;
    private final List<String> game = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        mars = StandIn.recordMars();
        if (twitter == null)
            twitter = new TwitterApiServer("mars-key", 777, "ann_tw").start();
        TwitterPlatform.Callback = StandIn.record(TwitterPlatform.MessageProcess.class, game);
        TwitterManager.getInstance().setCredentials("mars-key", "mars-secret", "app-token", "app-secret");
        saveTokens("", "");
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetBindMode(-1);
        TwitterPlatform.Instance().Initialize();
    }

    private static void saveTokens(String token, String secret) {
        LocalStorage.getInstance().putString("Twitter_Access_Token", token);
        LocalStorage.getInstance().putString("Twitter_Access_Token_Secret", secret);
        SystemData.Instance().set("SYS_Twitter_Access_Token", token);
        SystemData.Instance().set("SYS_Twitter_Access_Token_Secret", secret);
    }

    @Test
    public void pinFlowStoresTheTokensAndLogsIn() throws Exception {
        LoginMgr.Instance().LoginByTwitter();
        StandIn.await(() -> ViewManager.getInstance().getCurrentFrameId() == 126);
        WebView page = ViewManager.getInstance().getCurrentFrame().getView().findViewById(UjTools.GetResourceId("id", "webview"));
        String html;
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher pin = Pattern.compile("PIN: <code>(\\d+)").matcher(html);
        assertTrue(html, pin.find());

        TwitterManager.getInstance().verifyPin(pin.group(1));
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        String token = LocalStorage.getInstance().getString("Twitter_Access_Token", "");
        assertTrue(token.startsWith("777-"));
        assertTrue(server.state.accountsBySns.containsKey("6:" + token + "," + LocalStorage.getInstance().getString("Twitter_Access_Token_Secret", "")));
    }

    @Test
    public void savedTokenLoginStoresTheAccountAndUnbindClearsIt() throws Exception {
        String[] access = twitter.grantAccess();
        saveTokens(access[0], access[1]);
        TwitterManager.getInstance().login("hello");
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        assertEquals("ann_tw", LocalStorage.getInstance().getString("Twitter_Account_DisplayName", ""));
        assertEquals("777", LocalStorage.getInstance().getString("Twitter_Account_UID", ""));

        LoginMgr.Instance().UnBindTwitter();
        StandIn.await(() -> StandIn.received(mars, "doEventUnbindSuccess"));
        assertEquals("", LocalStorage.getInstance().getString("Twitter_Account_DisplayName", "?"));

        saveTokens("777-revoked", "x");
        TwitterManager.getInstance().login("hello");
        StandIn.await(() -> !game.isEmpty());
        assertEquals("doTwitterEventLoginVerifyFailed [VC89]", game.get(0));
    }

    @Test
    public void tweetWithAndWithoutAnImage() throws Exception {
        String[] access = twitter.grantAccess();
        saveTokens(access[0], access[1]);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        TwitterManager.getInstance().tweet("with image", png);
        StandIn.await(() -> game.size() == 1);
        TwitterManager.getInstance().tweet("text only", null);
        StandIn.await(() -> game.size() == 2);
        assertEquals("doTwitterEventPostTweetSucceeded ", game.get(1));
        TwitterApiServer.Tweet last = twitter.tweets.get(twitter.tweets.size() - 1);
        assertEquals("text only", last.text);
        assertEquals(-1, last.mediaBytes);
        assertEquals(png.length, twitter.tweets.get(twitter.tweets.size() - 2).mediaBytes);

        saveTokens("777-revoked", "x");
        TwitterManager.getInstance().tweet("lost", null);
        StandIn.await(() -> game.size() == 3);
        assertEquals("doTwitterEventPostTweetFailed [89]", game.get(2));
    }
}
