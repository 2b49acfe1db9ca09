package com.pribevan.mars.facebook;

import android.os.Handler;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Reports a successful login once the current profile is loaded. It retries every 100 ms on the
 * same handler; with no profile after 10 s the login fails as on a Facebook error.
 */
class LoginSuccessRunnable implements Runnable {

	final LoginResultCallback callback;
	final LoginResult loginResult;
	final Handler handler;
	int tries = 0;
	
	LoginSuccessRunnable(LoginResultCallback callback, LoginResult loginResult, Handler handler) {
		this.callback = callback;
		this.loginResult = loginResult;
		this.handler = handler;
	}
    
	@Override
	public void run() {
		if (Profile.getCurrentProfile() != null) {
			WaitProgressManager.Instance().Dismiss(0);

			// Format is "token,id,name,pictureUri" with a 960x960 picture, e.g. "tok,42,Ann,uri".
			String accessToken = loginResult.getAccessToken().getToken() + ","
								+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") + ","
							    + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") + ","
							    + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
			LoginMgr.Instance().RequestDispatcherSns(FacebookLoginActivity.platform, accessToken);
			// Setting 1 ends the wait loop in ForceLoginAction.runInBackground.
			FacebookConfig.loginState = 1;
			
			MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] {FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId()});
		}
		else if (++tries < 100) {
			// profile not loaded yet, retry shortly
			handler.postDelayed(this, 100);
		}
		else {
			callback.onError(new FacebookException("Facebook profile not loaded"));
		}
	}
}
