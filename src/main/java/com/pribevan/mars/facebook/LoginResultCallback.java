/*
 * Receives the outcome of the login started by FacebookLoginActivity and reports it to the game.
 * On success it only logs, then hands off to LoginSuccessRunnable after 100 ms; that runnable
 * sends the token once the profile has loaded, or calls onError here if it never loads. Cancel
 * sets loginState to 3 and error sets it to 2. Each sends its message to the game with LOGIN_API
 * and dismisses the progress dialog.
 */
package com.pribevan.mars.facebook;

import android.os.Handler;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.FacebookPlatform;

class LoginResultCallback implements FacebookCallback<LoginResult> {

	final FacebookLoginActivity activity;
	
	LoginResultCallback(FacebookLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final LoginResult loginResult) {
		UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());    
		UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());

		// A no-argument Handler is bound to the calling thread's looper. The runnable keeps it so
		// each retry is posted on the same thread.
		Handler h = new Handler();
		h.postDelayed(new LoginSuccessRunnable(this, loginResult, h), 100);
	}

	@Override
	public void onCancel() {
		UjLog.LogInfo("FacebookLoginActivity onCancel");
		WaitProgressManager.Instance().Dismiss(0);
		FacebookConfig.loginState = 3;
		UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
		MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[] {FacebookPlatform.LOGIN_API});
	}

	@Override
	public void onError(FacebookException exception) {
		UjLog.LogErr(exception.getMessage());
		FacebookConfig.loginState = 2;
		MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] {FacebookPlatform.LOGIN_API, exception.getMessage()});
		WaitProgressManager.Instance().Dismiss(0);
		// Only authorization failures also clear the SDK session; other errors leave the current
		// token in place.
		if (exception instanceof FacebookAuthorizationException) {
			FacebookManager.getInstance().logOut2();
		}
	}
}
