package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.facebook.FacebookConfig;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.PribevanByFacebookPlatform;
import com.pribevan.mars.stub.MarsAgentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook: what the SDK hands back is a token set as current, or the result of its login activity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Activity activity;
    private MarsAgentServer server;
    private List<String> mars;
    private final List<String> fb = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandIn.start(activity);
        mars = StandIn.recordMars();
        FacebookPlatform.Callback = Game.record(FacebookPlatform.MessageProcess.class, fb);
        FacebookSdk.setExecutor(r -> { }); // no Graph calls leave the test
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AccessToken.setCurrentAccessToken(null);
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().SetBindMode(-1);
        FacebookPlatform.Instance().Initialize();
    }

    private static AccessToken token(String value, String... permissions) {
        return new AccessToken(value, FacebookConfig.appId, "42", Arrays.asList(permissions), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null);
    }

    private static void signedIn(String value) {
        AccessToken.setCurrentAccessToken(token(value, "public_profile"));
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
    }

    private void awaitMars(String event) throws Exception {
        StandIn.await(() -> StandIn.received(mars, event));
    }

    @Test
    public void loginWithATokenAsType1And16() throws Exception {
        new PribevanByFacebookPlatform().Initialize();
        signedIn("fb-token");
        LoginMgr.Instance().LoginByFacebook();
        awaitMars("doEventLoginSuccess");
        assertTrue(server.state.accountsBySns.containsKey("1:fb-token,42,Ann Lee," + Profile.getCurrentProfile().getProfilePictureUri(960, 960)));

        mars.clear();
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        LoginMgr.Instance().LoginByPribevanFacebook();
        awaitMars("doEventLoginSuccess");
        assertTrue(server.state.accountsBySns.keySet().stream().anyMatch(k -> k.startsWith("16:fb-token,42,Ann Lee,")));
    }

    private ShadowActivity.IntentForResult loginActivity(Class<? extends Activity> type, Intent intent, List<Activity> started) {
        Activity login = Robolectric.buildActivity(type, intent).setup().get();
        started.add(login);
        return shadowOf(login).getNextStartedActivityForResult();
    }

    @Test
    public void loginCancelAndErrorReachTheGame() {
        List<Activity> started = new CopyOnWriteArrayList<>();
        FacebookManager.getInstance().forceLogin(new String[]{"public_profile"}, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("platform", 0));
        ShadowActivity.IntentForResult sdkLogin = loginActivity(FacebookLoginActivity.class, intent, started);
        shadowOf(started.get(0)).receiveResult(sdkLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals("doFacebookEventOnCancel [Login]", fb.get(0));

        sdkLogin = loginActivity(FacebookLoginActivity.class, intent, started);
        shadowOf(started.get(1)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, null);
        assertTrue(fb.get(1), fb.get(1).startsWith("doFacebookEventOnError [Login, "));
    }

    @Test
    public void extendedPermissionStoresTheAccountAndEndsTheLoginWait() throws Exception {
        FacebookManager.getInstance().forceLogin(new String[]{"public_profile"}, 1);
        Intent intent = new Intent(activity, RequestExtendedPermissionActivity.class)
                .putExtra("type", 1).putExtra("permission", new String[]{"user_friends"});
        List<Activity> started = new CopyOnWriteArrayList<>();
        ShadowActivity.IntentForResult sdkLogin = loginActivity(RequestExtendedPermissionActivity.class, intent, started);
        LoginClient.Request request = sdkLogin.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, token("fb-token-2", "public_profile", "user_friends")));
        shadowOf(started.get(0)).receiveResult(sdkLogin.intent, Activity.RESULT_OK, result);

        assertEquals("doFacebookEventOnSuccess [RequestPermission, 42]", fb.get(0));
        assertEquals("Ann Lee", LocalStorage.getInstance().getString("Facebook_DisplayName", ""));
        StandIn.await(() -> ShadowLog.getLogsForTag("MarsSDK").stream().anyMatch(l -> l.msg.equals("ForceLogin PostAction")));
    }

    @Test
    public void bindReportsTheFacebookType() throws Exception {
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]);
        awaitMars("doEventLoginSuccess");
        String player = LoginMgr.Instance().GetPlayerID();
        signedIn("fb-bind");
        LoginMgr.Instance().BindByFacebook();
        awaitMars("doEventBindSuccess");
        assertTrue(mars.contains("doEventBindSuccess [" + player + ", 1]"));
        assertTrue(LoginMgr.Instance().IsBindPlatform(1));

        mars.clear();
        LoginMgr.Instance().SetBindMode(1);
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
        assertEquals("", LocalStorage.getInstance().getString("Facebook_DisplayName", "?"));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
