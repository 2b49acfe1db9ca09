/*
 * Handles the result of the Facebook login that requests extra permissions. On success it saves
 * the current access token through FacebookPrefs and copies the profile name, id and photo URI
 * into FacebookPlatform. It then sets FacebookConfig.loginState and sends a message on channel "4"
 * tagged with REQUEST_PERMISSION_API. If a bind is pending, it reports that bind. If the owning
 * activity is in login mode, it also reports the login. Cancel and error follow the same path with
 * their own messages and states, and an authorization error can also log the user out.
 */
package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewManager;

class ExtendedPermissionCallback implements FacebookCallback<LoginResult>
{
    /**
     * Only its isLogin flag is read here; it decides whether each outcome is also reported on the
     * login channel "1".
     */
    final RequestExtendedPermissionActivity activity;

    ExtendedPermissionCallback (RequestExtendedPermissionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        UjLog.LogInfo("Facebook LoginResult: "+loginResult.toString());
        UjLog.LogInfo("Facebook UserId: " +loginResult.getAccessToken().getUserId());

        // The token comes from the SDK's current token, not from loginResult. FacebookPrefs stores
        // it under "FB_Game_token" plus its environment prefix.
        FacebookPrefs.getInstance().saveToken("FB_Game_token", AccessToken.getCurrentAccessToken());

        // Both the regular and Sys copies of the name, id and 960x960 photo URI are set from the
        // same current profile. For a new user it may still be loading: the id then comes from the
        // token, and the name and photo stay empty.
        Profile profile = Profile.getCurrentProfile();
        String name = profile != null ? profile.getName() : "";
        String uid = profile != null ? profile.getId() : loginResult.getAccessToken().getUserId();
        String photoUri = profile != null ? profile.getProfilePictureUri(960,960).toString() : "";
        FacebookPlatform.SetFacebookDisplayName(name);
        FacebookPlatform.SetSysFacebookDisplayName(name);

        FacebookPlatform.SetFacebookUID(uid);
        FacebookPlatform.SetSysFacebookUID(uid);

        FacebookPlatform.SetFacebookPhotoUri(photoUri);
        FacebookPlatform.SetSysFacebookPhotoUri(photoUri);

        UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());

        // 1 = success, 2 = error, 3 = canceled
        FacebookConfig.loginState = 1;

        // This goes out before the bind and login messages. It carries the API tag and the
        // Facebook user id taken from the result's token.
        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                new String[]{
                        FacebookPlatform.REQUEST_PERMISSION_API,
                        loginResult.getAccessToken().getUserId()
                }
        );



        // A bind mode of -1 means no bind is pending. After the bind success is reported, the mode
        // goes back to -1 so a later success does not report it again.
        if(LoginMgr.Instance().GetBindMode() != -1){
            MarsMain.Instance().SendMessage(
                    "1",
                    MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
                    new String[]{
                            LoginMgr.Instance().GetPlayerID(),
                            Integer.toString(LoginMgr.Instance().GetBindMode())
                    }
            );
            LoginMgr.Instance().SetBindMode(-1);
        }

        // The login success sends LoginMgr's own access token, session and pass key, not the
        // Facebook token. It then shows a toast and moves the view to step 0.
        if(activity.isLogin)
        {
            String accesstoken = LoginMgr.Instance().GetAccessToken();
            String session = LoginMgr.Instance().GetLoginSession();
            String passkey = LoginMgr.Instance().GetPassKey();
            MarsMain.Instance().SendMessage(
                    "1",
                    MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                    new String[]{
                            accesstoken,
                            session,
                            passkey
                    }
            );
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
            ViewManager.getInstance().ChangeStep(0, null);
        }
    }

    @Override
    public void onCancel() {
        UjLog.LogInfo("ExtendedPermission onCancel");
        UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));

        // The cancel message carries only the API tag, with no user id.
        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                new String[]{
                        FacebookPlatform.REQUEST_PERMISSION_API
                }
        );

        FacebookConfig.loginState = 3;

        // The error code "31" is the same one onError sends during login.
        if(activity.isLogin)
        {
            MarsMain.Instance().SendMessage(
                    "1",
                    MarsPlatform.MARS_PLATFORM_MSG_ERROR,
                    new String[]{
                            "31"
                    }
            );
        }

    }

    @Override
    public void onError(FacebookException error) {
        UjLog.LogErr(error.getMessage());

        // The message text is sent as the second element, so it is whatever getMessage returns.
        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                new String[]{
                        FacebookPlatform.REQUEST_PERMISSION_API,
                        error.getMessage()
                }
        );

        FacebookConfig.loginState = 2;

        // During login, an error is also reported on the login channel, as a cancel is.
        if(activity.isLogin)
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{"31"});

        // An authorization failure with a token still cached triggers logOut2, so the stale login
        // does not stay in place.
        if(error instanceof FacebookAuthorizationException )
        {
            if(AccessToken.getCurrentAccessToken()!=null){
                UjLog.LogErr("自動登出");
                FacebookManager.getInstance().logOut2();
            }
        }
    }
}
