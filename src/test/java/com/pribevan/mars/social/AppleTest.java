/*
 * Tests Apple sign-in through ApplePlatform: LoginByApple and BindByApple open frame 125, whose
 * web view loads a page served by the MarsAgentServer. answer() plays the user by submitting that
 * page's form and handing the server's redirect to the web view client. Results reach two recorded
 * lists: mars for MarsPlatform events such as login or bind success, and game for ApplePlatform's
 * own result events.
 */
package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.view.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sign in with Apple through frame 125 and the stand-in's page at SIWAWebURL. */
@RunWith(RobolectricTestRunner.class)
public class AppleTest {
    private List<String> mars;
    /**
     * A new list for each test, since JUnit builds a new test instance for each test method.
     */
    private final List<String> game = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.reset(ViewManager.class); // frames of the test before are gone with its activity
        StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        mars = StandIn.recordMars();
        ApplePlatform.Callback = StandIn.record(ApplePlatform.MessageProcess.class, game);
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        // Clears any bind mode that an earlier test left behind.
        LoginMgr.Instance().SetBindMode(-1);
        ApplePlatform.Instance().Initialize();
    }

    // The user's answer on frame 125's page (the stand-in's form fields); its redirect reaches the frame's web view
    private static void answer(String form) throws Exception {
        // The frame is opened through the main looper, so the test waits for it before reading its
        // web view.
        StandIn.await(() -> ViewManager.getInstance().getCurrentFrameId() == 125);
        WebView page = ViewManager.getInstance().getCurrentFrame().getView().findViewById(UjTools.GetResourceId("id", "webview"));
        // The form goes as a query string on the URL the web view last loaded, sent over real HTTP
        // to the server.
        HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "?" + form).openConnection();
        // The redirect must not be followed, so that its Location header can be read; the
        // getHeaderField call is what sends the request.
        http.setInstanceFollowRedirects(false);
        // The client must take over the redirect itself, and doing so closes frame 125.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, http.getHeaderField("Location")));
        assertNotEquals(125, ViewManager.getInstance().getCurrentFrameId());
    }

    @Test
    public void eachResultCodeReachesItsEvent() {
        // Codes 0 to 3 each map to one event in this order, with the code as that event's only
        // value.
        for (String code : new String[]{"0", "1", "2", "3"})
            ApplePlatform.Instance().DoMessageProcess(ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{code});
        assertEquals(Arrays.asList("doAppleEventSIWASucceeded [0]", "doAppleEventpasswordSucceeded [1]",
                "doAppleEventSIWAFailed [2]", "doEventUserCanceled [3]"), game);
    }

    @Test
    public void siwaLogsInAsPlatform23AndTheSameUserAgainReachesTheSamePlayer() throws Exception {
        ApplePlatform.LoginByApple();
        answer("user=ann@example.com&signin=1");
        assertEquals("doAppleEventSIWASucceeded [0]", game.get(0));
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        // A successful sign-in logs in with platform type 23, and a second sign-in for the same
        // user must reach the same player id.
        assertEquals(23, LoginMgr.Instance().GetLastLoginPlatformType());
        String player = LoginMgr.Instance().GetPlayerID();

        mars.clear();
        ApplePlatform.LoginByApple();
        answer("user=ann@example.com&signin=1");
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void cancelReachesTheGame() throws Exception {
        ApplePlatform.LoginByApple();
        answer("user=&cancel=1");
        // A cancel gives the game only the cancel event, with code 3.
        assertEquals(Arrays.asList("doEventUserCanceled [3]"), game);
    }

    @Test
    public void bindByAppleWhileLoggedIn() throws Exception {
        // A protocol 2 login comes first, so that the bind is made for a logged-in player.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]);
        StandIn.await(() -> StandIn.received(mars, "doEventLoginSuccess"));
        ApplePlatform.BindByApple();
        answer("user=bo@example.com&signin=1");
        StandIn.await(() -> StandIn.received(mars, "doEventBindSuccess"));
        assertTrue(ApplePlatform.IsBindApple());
    }
}
