/*
 * Tests the Facebook side of the SDK without network traffic. A signed-in state is made by setting
 * a current AccessToken and Profile, and the SDK's login, permission and share activities are
 * driven by building them and feeding results to the activities they start for result. Graph
 * requests are caught by the HeldGraphRequest shadow. Logins and binds go on to the
 * MarsAgentServer from StandIn, whose accounts are keyed by type and Facebook user id;
 * FacebookPlatform events are recorded in fb, MarsPlatform events in mars, and the assertions read
 * both lists by position.
 */
package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.facebook.FacebookConfig;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.PribevanByFacebookPlatform;
import com.pribevan.mars.stub.MarsAgentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook: what the SDK hands back is a token set as current, or the result of its login activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.HeldGraphRequest.class)
public class FacebookTest {
    /** Graph requests are held here unsent; the test hands their callback Facebook's answer. */
    @Implements(GraphRequest.class)
    public static class HeldGraphRequest {
        /**
         * The last request whose executeAsync ran; it is static, overwritten by each new request
         * and never cleared between tests.
         */
        static GraphRequest sent;
        @RealObject GraphRequest request;

        /**
         * Replaces executeAsync: the request is kept for the test and nothing is sent, so callers
         * get null in place of the async task.
         */
        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            sent = request;
            return null;
        }
    }

    private Activity activity;
    private MarsAgentServer server;
    private List<String> mars;
    private final List<String> fb = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandIn.start(activity);
        server.state.accountsBySns.clear(); // each test's Facebook profile (42) is new to the server
        mars = StandIn.recordMars();
        FacebookPlatform.Callback = StandIn.record(FacebookPlatform.MessageProcess.class, fb);
        FacebookSdk.setExecutor(r -> { }); // no Graph calls leave the test
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // The current token is static state of the Facebook SDK and would otherwise carry over
        // from the test before.
        AccessToken.setCurrentAccessToken(null);
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        // Resets the bind mode, which bindReportsTheFacebookType sets to 1.
        LoginMgr.Instance().SetBindMode(-1);
        FacebookPlatform.Instance().Initialize();
    }

    private static AccessToken token(String value, String... permissions) {
        // A token for user 42 of the configured app with the given permissions, expiring an hour
        // (3600000 ms) from now; the declined and expired permissions and the refresh dates are
        // left null.
        return new AccessToken(value, FacebookConfig.appId, "42", Arrays.asList(permissions), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null);
    }

    private static void signedIn(String value) {
        // Sets the SDK's signed-in state as a finished login would: a token with public_profile
        // and the profile of user 42.
        AccessToken.setCurrentAccessToken(token(value, "public_profile"));
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
    }

    private void awaitMars(String event) throws Exception {
        StandIn.await(() -> StandIn.received(mars, event));
    }

    @Test
    public void loginWithATokenAsType1And16() throws Exception {
        // Initialized before anyone signs in, as the second login below goes through it.
        new PribevanByFacebookPlatform().Initialize();
        signedIn("fb-token");
        LoginMgr.Instance().LoginByFacebook();
        awaitMars("doEventLoginSuccess");
        // The server keys Facebook accounts as type:user id, so the first login made a type 1
        // account and the second login below makes a type 16 account for the same user 42.
        assertTrue(server.state.accountsBySns.containsKey("1:42"));

        mars.clear();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().LoginByPribevanFacebook();
        awaitMars("doEventLoginSuccess");
        assertTrue(server.state.accountsBySns.containsKey("16:42"));
    }

    @Test
    public void launchCheckLogsInTheLastFacebookPlayer() throws Exception {
        signedIn("fb-launch");
        LoginMgr.Instance().LoginByFacebook();
        awaitMars("doEventLoginSuccess");
        String player = LoginMgr.Instance().GetPlayerID();

        StandIn.reset(LoginMgr.class); // a restart: a new login state, the login activity's platform at its start value
        // platform is a private static int of FacebookLoginActivity, set here by reflection to 16
        // before the check runs.
        Field platform = FacebookLoginActivity.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.setInt(null, 16);
        mars.clear();
        // The token from signedIn is still current, so the check logs in again and must reach the
        // player of the first login.
        FacebookManager.getInstance().startLoginCheck();
        awaitMars("doEventLoginSuccess");
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    // Facebook's login activity answers the SDK's request with a token for user 42
    private static Intent tokenResult(Intent sdkLogin, String value) {
        // The SDK's login intent carries its LoginClient.Request parcelled inside a bundle extra,
        // and the answer is built from that same request.
        LoginClient.Request request = sdkLogin.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token(value, "public_profile", "user_friends")));
    }

    /**
     * Builds and sets up the activity, records it so a result can be delivered to it later, and
     * returns the intent it started for result, which is the Facebook SDK's own login request.
     */
    private ShadowActivity.IntentForResult loginActivity(Class<? extends Activity> type, Intent intent, List<Activity> started) {
        Activity login = Robolectric.buildActivity(type, intent).setup().get();
        started.add(login);
        return shadowOf(login).getNextStartedActivityForResult();
    }

    @Test
    public void loginCancelAndErrorReachTheGame() {
        List<Activity> started = new CopyOnWriteArrayList<>();
        FacebookManager.getInstance().forceLogin(new String[]{"public_profile"}, 1);
        // forceLogin starts FacebookLoginActivity through the main looper, and its intent carries
        // the login type as platform.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("platform", 0));
        ShadowActivity.IntentForResult sdkLogin = loginActivity(FacebookLoginActivity.class, intent, started);
        // The SDK's login came back canceled, which reaches the game as a cancel of Login.
        shadowOf(started.get(0)).receiveResult(sdkLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals("doFacebookEventOnCancel [Login]", fb.get(0));

        sdkLogin = loginActivity(FacebookLoginActivity.class, intent, started);
        // RESULT_OK with no data is taken as a failed login, so an error of Login follows the
        // cancel at index 0.
        shadowOf(started.get(1)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, null);
        assertTrue(fb.get(1), fb.get(1).startsWith("doFacebookEventOnError [Login, "));

        sdkLogin = loginActivity(FacebookLoginActivity.class, intent, started);
        Profile.setCurrentProfile(null); // the signed-in user's profile never loads
        shadowOf(started.get(2)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, tokenResult(sdkLogin.intent, "fb-token-3"));
        // The token is valid but no profile arrives, so the error comes only after the looper
        // clock has moved 30 seconds and the delayed tasks have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(fb.get(2), fb.get(2).startsWith("doFacebookEventOnError [Login, "));
    }

    @Test
    public void extendedPermissionStoresTheAccountAndEndsTheLoginWait() throws Exception {
        // Leaves a forced login pending; the permission result is expected to end its wait, as the
        // log line awaited at the end shows.
        FacebookManager.getInstance().forceLogin(new String[]{"public_profile"}, 1);
        Intent intent = new Intent(activity, RequestExtendedPermissionActivity.class)
                .putExtra("type", 1).putExtra("permission", new String[]{"user_friends"});
        List<Activity> started = new CopyOnWriteArrayList<>();
        ShadowActivity.IntentForResult sdkLogin = loginActivity(RequestExtendedPermissionActivity.class, intent, started);
        // Set before the result arrives, so its display name is stored when the permission is
        // granted.
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
        shadowOf(started.get(0)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, tokenResult(sdkLogin.intent, "fb-token-2"));

        // The success event carries 42, the user id of the token in the result.
        assertEquals("doFacebookEventOnSuccess [RequestPermission, 42]", fb.get(0));
        assertEquals("Ann Lee", LocalStorage.getInstance().getString("Facebook_DisplayName", ""));
        StandIn.await(() -> ShadowLog.getLogsForTag("MarsSDK").stream().anyMatch(l -> l.msg.equals("ForceLogin PostAction")));
    }

    @Test
    public void extendedPermissionAtLoginEndsTheLoginWithoutAProfileOrOnAnError() {
        Intent intent = new Intent(activity, RequestExtendedPermissionActivity.class).putExtra("type", 1)
                .putExtra("permission", new String[]{"user_friends"}).putExtra("isLogin", true);
        List<Activity> started = new CopyOnWriteArrayList<>();
        ShadowActivity.IntentForResult sdkLogin = loginActivity(RequestExtendedPermissionActivity.class, intent, started);
        Profile.setCurrentProfile(null); // a new user: the profile is still being fetched
        shadowOf(started.get(0)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, tokenResult(sdkLogin.intent, "fb-token-4"));
        assertEquals("doFacebookEventOnSuccess [RequestPermission, 42]", fb.get(0));
        // Checked without waiting: the login success is already recorded once the result has been
        // delivered, even though no profile is known.
        assertTrue(mars.toString(), StandIn.received(mars, "doEventLoginSuccess"));

        sdkLogin = loginActivity(RequestExtendedPermissionActivity.class, intent, started);
        shadowOf(started.get(1)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, null); // Facebook answers with an error
        // An OK result with no data reports error 31 as the last MarsPlatform event.
        assertEquals("doEventError [31]", mars.get(mars.size() - 1));
    }

    @Test
    public void bindReportsTheFacebookType() throws Exception {
        // A protocol 2 login first gives the player that the Facebook account is bound to.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]);
        awaitMars("doEventLoginSuccess");
        String player = LoginMgr.Instance().GetPlayerID();
        signedIn("fb-bind");
        LoginMgr.Instance().BindByFacebook();
        awaitMars("doEventBindSuccess");
        // The bind success carries the player id and Facebook type 1.
        assertTrue(mars.contains("doEventBindSuccess [" + player + ", 1]"));
        assertTrue(LoginMgr.Instance().IsBindPlatform(1));

        mars.clear();
        LoginMgr.Instance().SetBindMode(1);
        // With bind mode 1 and the bind's token still current, checking permissions that are
        // already granted reports the bind success again at once, without any wait.
        FacebookManager.getInstance().checkPermissions(1, new String[]{"public_profile"});
        assertEquals("doEventBindSuccess [" + player + ", 1]", mars.get(0));
    }

    @Test
    public void unbindClearsTheFacebookAccount() throws Exception {
        signedIn("fb-unbind");
        LoginMgr.Instance().LoginByFacebook();
        awaitMars("doEventLoginSuccess");
        FacebookPlatform.SetFacebookDisplayName("Ann Lee");
        LoginMgr.Instance().UnBindFacebook();
        awaitMars("doEventUnbindSuccess");
        // The default "?" tells an absent name from an emptied one: unbinding must leave the
        // stored name as an empty string and drop the current token.
        assertEquals("", LocalStorage.getInstance().getString("Facebook_DisplayName", "?"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    // The share activity's dialog answers as Facebook's activity does: a protocol result for its request
    private Activity share(Class<? extends Activity> type, Intent intent, Bundle results, FacebookException error) {
        // Setting the activity up makes it start its dialog for result. That intent is answered at
        // once with a protocol result built from results, or from error together with
        // RESULT_CANCELED. The share activity is returned so the test can check that it finishes.
        Activity share = Robolectric.buildActivity(type, intent).setup().get();
        Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        shadowOf(share).receiveResult(dialog, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, results, error));
        return share;
    }

    @Test
    public void shareLinkAndPhotoResultsReachTheGame() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // a normal permission: granted at install
        Bundle post = new Bundle();
        // The post id that a successful share passes on to the game.
        post.putString("post_id", "p-1");
        Intent link = new Intent(activity, FacebookSharerActivity.class).putExtra("appLinkUrl", "https://127.0.0.1/game");
        assertTrue(share(FacebookSharerActivity.class, link, post, null).isFinishing());
        assertEquals("doFacebookEventOnSuccess [Sharer, p-1]", fb.get(0));
        share(FacebookSharerActivity.class, link, null, new FacebookOperationCanceledException());
        assertEquals("doFacebookEventOnCancel [Sharer]", fb.get(1));

        signedIn("fb-share"); // a photo goes through the web dialog only with a token
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 bitmap compressed to PNG gives real image bytes to share.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // sharePhoto keeps the bytes in FacebookManager.sharePhotoBytes and starts
        // FacebookSharePhotoActivity from the host activity; the bytes are cleared once the share
        // ends.
        FacebookManager.getInstance().sharePhoto(png.toByteArray());
        assertTrue(share(FacebookSharePhotoActivity.class, shadowOf(activity).getNextStartedActivity(), post, null).isFinishing());
        assertEquals("doFacebookEventOnSuccess [SharePhoto, p-1]", fb.get(2));
        assertNull(FacebookManager.sharePhotoBytes);

        AccessToken.setCurrentAccessToken(null); // without a token the photo dialog cannot be shown
        FacebookManager.getInstance().sharePhoto(png.toByteArray());
        // With no token, the photo activity finishes during setup, and the held bytes are still
        // cleared.
        assertTrue(Robolectric.buildActivity(FacebookSharePhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().isFinishing());
        assertNull(FacebookManager.sharePhotoBytes);
    }

    @Test
    public void friendListIsParsedIntoItsGetters() throws Exception {
        signedIn("fb-friends");
        // The request is built and executeAsync is called on it, which the HeldGraphRequest shadow
        // keeps unsent.
        FacebookFriendList.RequestFriendList();
        GraphRequest request = HeldGraphRequest.sent;
        assertEquals("id,name", request.getParameters().getString("fields"));
        JSONObject page = new JSONObject("{'data':[{'id':'7','name':'Bo'},{'id':'8','name':'Cy'}],'summary':{'total_count':5}}");
        // One page of two friends with a total count of 5: the list holds ids 7 and 8, and 5 - 2 =
        // 3 friends are counted as not in the game.
        request.getCallback().onCompleted(new GraphResponse(request, null, page.toString(), page));
        request.getCallback().onCompleted(new GraphResponse(request, null, page.toString(), page)); // a repeat adds no one
        // Both pages reported a success, so the error below is the third FacebookPlatform event,
        // at index 2.
        assertEquals("doFacebookEventOnSuccess [FriendList, 0]", fb.get(0));
        assertEquals(Arrays.asList("7", "8"), FacebookFriendList.GetFriendList());
        assertEquals("Cy", FacebookFriendList.GetFriendName("8"));
        assertEquals(3, FacebookFriendList.NotInGameFriendsCount());

        // A Graph error with code 190 reaches the game with that code.
        request.getCallback().onCompleted(new GraphResponse(request, null, new FacebookRequestError(190, "OAuthException", "expired")));
        assertEquals("doFacebookEventOnError [FriendList, 190]", fb.get(2));
    }

    @Test
    public void appEventsAreLogged() {
        // Debug mode with APP_EVENTS logging makes the Facebook SDK write each logged event under
        // the FacebookSDK.AppEvents log tag, which is read below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY); // nothing is sent
        // Logged before the logger exists, so it must not appear among the logged events.
        FacebookManager.getInstance().logOnUiThread("before_init");
        FacebookManager.getInstance().initAppEventLogger();
        FacebookManager.getInstance().logOnUiThread("level_up");
        // logOnUiThread posts its work to the main looper, so the looper is idled before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> created = new CopyOnWriteArrayList<>();
        ShadowLog.getLogsForTag("FacebookSDK.AppEvents").forEach(l -> created.add(l.msg));
        assertTrue(created.toString(), created.stream().anyMatch(m -> m.contains("\"_eventName\":\"level_up\"")));
        assertTrue(created.stream().noneMatch(m -> m.contains("before_init")));
    }
}
