package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Step of startLoginCheck: a Facebook session that is still valid logs the player in again on
 * the platform of the last Facebook login; without one nothing is started.
 */
class LoginStepCallback implements FacebookManager.PermissionAction {
	final FacebookManager manager;

	LoginStepCallback(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public void preAction() {
		if (!manager.hasValidToken()) {
			UjLog.LogInfo("[Facebook LoginCheck] no valid session");
			return;
		}
		FacebookConfig.loginState = 1;
		Profile profile = Profile.getCurrentProfile();
		int last = LoginMgr.Instance().GetLastLoginPlatformType();
		LoginMgr.Instance().RequestDispatcherSns(last == 1 || last == 16 ? last : FacebookLoginActivity.platform, AccessToken.getCurrentAccessToken().getToken() + ","
				+ (profile != null ? profile.getId() : "") + ","
				+ (profile != null ? profile.getName() : "") + ","
				+ (profile != null ? profile.getProfilePictureUri(960, 960).toString() : ""));
	}

	@Override
	public void runInBackground() {
	}

	@Override
	public void postAction() {
		UjLog.LogInfo("[Facebook LoginCheck] state " + FacebookConfig.loginState);
	}
}
