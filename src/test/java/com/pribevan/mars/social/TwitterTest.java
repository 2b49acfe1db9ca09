/*
 * Robolectric tests of Twitter login, binding, unbinding and tweeting through TwitterManager. They
 * run against a TwitterApiServer that is started once per class and kept in a static field, plus a
 * MarsAgentServer. The PIN flows open frame 126, whose WebView points at the authorize page:
 * shownPin fetches that page itself and extracts the PIN, and enterPin types it in and presses the
 * button. The saved-token flows write tokens with saveTokens and call TwitterManager.login
 * directly. Twitter callbacks are recorded into game and agent messages into mars.
 */
package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.stub.MarsAgentServer;
import com.pribevan.mars.stub.TwitterApiServer;
import com.pribevan.mars.twitter.TwitterManager;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * Static and created once, so its granted tokens and its tweets list accumulate across the
     * tests of this class.
     */
    private static TwitterApiServer twitter;
    private MarsAgentServer server;
    private List<String> mars;
    private final List<String> game = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.reset(ViewManager.class); // frames of the test before are gone with its activity
        server = StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        server.state.accountsBySns.clear(); // each test's Twitter user (777) is new to the server
        mars = StandIn.recordMars();
        // The "mars-key" given here is the same key handed to TwitterManager.setCredentials below.
        if (twitter == null)
            twitter = new TwitterApiServer("mars-key", 777, "ann_tw").start();
        TwitterPlatform.Callback = StandIn.record(TwitterPlatform.MessageProcess.class, game);
        TwitterManager.getInstance().setCredentials("mars-key", "mars-secret", "app-token", "app-secret");
        // Clears any token an earlier test saved, so only tests that call saveTokens themselves
        // use a token.
        saveTokens("", "");
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetBindMode(-1);
        TwitterPlatform.Instance().Initialize();
    }

    /**
     * Writes the token pair both to LocalStorage and to SystemData under "SYS_" keys; empty
     * strings clear them.
     */
    private static void saveTokens(String token, String secret) {
        LocalStorage.getInstance().putString("Twitter_Access_Token", token);
        LocalStorage.getInstance().putString("Twitter_Access_Token_Secret", secret);
        SystemData.Instance().set("SYS_Twitter_Access_Token", token);
        SystemData.Instance().set("SYS_Twitter_Access_Token_Secret", secret);
    }

    // Frame 126 is open at the stand-in's authorize page: the PIN that it shows
    private static String shownPin() throws Exception {
        // The frame opens asynchronously after the login or bind action, so this waits for it.
        StandIn.await(() -> ViewManager.getInstance().getCurrentFrameId() == 126);
        WebView page = ViewManager.getInstance().getCurrentFrame().getView().findViewById(UjTools.GetResourceId("id", "webview"));
        String html;
        // The WebView only records the URL it was asked to load, so the page is fetched here over
        // a real connection to read its HTML.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the digits after "PIN: <code>"; on no match the assert shows the whole page as its
        // message.
        Matcher pin = Pattern.compile("PIN: <code>(\\d+)").matcher(html);
        assertTrue(html, pin.find());
        return pin.group(1);
    }

    /**
     * Must run while the PIN frame is current, because the field and the button are looked up in
     * the current frame.
     */
    private static void enterPin(String pin) {
        FrameViewBase frame = (FrameViewBase) ViewManager.getInstance().getCurrentFrame();
        ((TextView) frame.getView("inputFieldPin")).setText(pin);
        frame.getView("pinButton").performClick();
    }

    @Test
    public void loginPanelTwitterRowTakesThePinAndLogsIn() throws Exception {
        LoginMgr.Instance().SetPlayerID(""); // a first login: no stored account to clear first
        PribevanPlatform.OpenFirstLoginPanel();
        // Runs the posted work so the panel's rows exist before StandIn.row picks one.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.row(2).performClick(); // rows: guest, Facebook, Twitter, Apple
        enterPin(shownPin());
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        // After the login succeeds, the PIN frame gives way to frame 109.
        assertEquals(109, ViewManager.getInstance().getCurrentFrameId());
        // Tokens granted by the Twitter server start with the user id followed by "-", here
        // "777-".
        assertTrue(LocalStorage.getInstance().getString("Twitter_Access_Token", "").startsWith("777-"));
        // The server keys the new account as type 6 with the Twitter user id 777.
        assertTrue(server.state.accountsBySns.containsKey("6:777"));
    }

    @Test
    public void wrongPinGivesTheVerifyFailedEventAndTheFrameStays() throws Exception {
        LoginMgr.Instance().LoginByTwitter();
        // Appending a digit makes the PIN wrong, e.g. "1234567" becomes "12345670".
        enterPin(shownPin() + "0");
        StandIn.await(() -> !game.isEmpty());
        assertEquals("doTwitterEventLoginVerifyFailed [RAT89]", game.get(0));
        // String.valueOf turns a null (no toast yet) into "null" instead of throwing while await
        // polls.
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("RAT89")); // the error shows
        assertEquals(126, ViewManager.getInstance().getCurrentFrameId());
    }

    // A login with a token newly granted to the stand-in's user, saved as after an earlier sign-in
    private void loginWithANewToken() throws Exception {
        // grantAccess returns the token at index 0 and its secret at index 1.
        String[] access = twitter.grantAccess();
        saveTokens(access[0], access[1]);
        TwitterManager.getInstance().login("hello");
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
    }

    @Test
    public void sameUserWithANewTokenReachesTheSamePlayer() throws Exception {
        loginWithANewToken();
        String player = LoginMgr.Instance().GetPlayerID();
        // Cleared so the second await waits for a new success message rather than matching the
        // first one.
        mars.clear();
        loginWithANewToken();
        // A different token for the same Twitter user still lands on the same player id.
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void bindingPanelBindsTwitterToTheGuest() throws Exception {
        // A direct agent message logs in first, so a player exists before the binding panel opens.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]);
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        ViewManager.getInstance().ShowView(122);
        shadowOf(Looper.getMainLooper()).idle();
        View button = StandIn.row(2).findViewById(UjTools.GetResourceId("id", "imgButton")); // rows: Google, Facebook, Twitter, Apple
        // A synthetic DOWN and UP pair reaches the button's touch handling, which performClick
        // alone does not trigger.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        enterPin(shownPin());
        StandIn.await(() -> StandIn.received(mars, "doEventBindSuccess"));
        // The bind message carries the player id and type 6.
        assertTrue(mars.contains("doEventBindSuccess [" + LoginMgr.Instance().GetPlayerID() + ", 6]"));
        // After binding, the view stays on frame 122.
        assertEquals(122, ViewManager.getInstance().getCurrentFrameId());
    }

    @Test
    public void savedTokenLoginStoresTheAccountAndUnbindClearsIt() throws Exception {
        loginWithANewToken();
        assertEquals("ann_tw", LocalStorage.getInstance().getString("Twitter_Account_DisplayName", ""));
        assertEquals("777", LocalStorage.getInstance().getString("Twitter_Account_UID", ""));

        LoginMgr.Instance().UnBindTwitter();
        StandIn.await(() -> StandIn.received(mars, "doEventUnbindSuccess"));
        // The "?" default proves that unbinding left an empty string rather than removing the key.
        assertEquals("", LocalStorage.getInstance().getString("Twitter_Account_DisplayName", "?"));

        // A token the Twitter server never granted, so the login below fails.
        saveTokens("777-revoked", "x");
        TwitterManager.getInstance().login("hello");
        StandIn.await(() -> !game.isEmpty());
        // get(0) only holds the failure because the earlier login and unbind added no Twitter
        // callback to game.
        assertEquals("doTwitterEventLoginVerifyFailed [VC89]", game.get(0));
    }

    @Test
    public void tweetWithAndWithoutAnImage() throws Exception {
        String[] access = twitter.grantAccess();
        saveTokens(access[0], access[1]);
        // Seven bytes, so the first tweet's mediaBytes must equal 7.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        TwitterManager.getInstance().tweet("with image", png);
        // Each tweet is awaited before the next one is sent, so their order in the server's tweets
        // list is known.
        StandIn.await(() -> game.size() == 1);
        TwitterManager.getInstance().tweet("text only", null);
        StandIn.await(() -> game.size() == 2);
        // A callback without arguments is recorded as its name followed by a single space.
        assertEquals("doTwitterEventPostTweetSucceeded ", game.get(1));
        // Read from the end because the server and its tweets list outlive each test.
        TwitterApiServer.Tweet last = twitter.tweets.get(twitter.tweets.size() - 1);
        assertEquals("text only", last.text);
        // A tweet sent without an image records mediaBytes as -1.
        assertEquals(-1, last.mediaBytes);
        assertEquals(png.length, twitter.tweets.get(twitter.tweets.size() - 2).mediaBytes);

        saveTokens("777-revoked", "x");
        TwitterManager.getInstance().tweet("lost", null);
        StandIn.await(() -> game.size() == 3);
        assertEquals("doTwitterEventPostTweetFailed [89]", game.get(2));
    }
}
