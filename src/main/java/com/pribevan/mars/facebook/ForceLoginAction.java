/*
 * Forced-login step run by PermissionCheckTask. preAction reuses an unexpired token, dispatching
 * it to LoginMgr and setting loginState to 1. Otherwise it logs out and starts a fresh login on
 * the UI thread. runInBackground then blocks until some callback moves loginState off 0.
 * postAction only logs.
 */
package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

class ForceLoginAction implements FacebookManager.PermissionAction {
	final FacebookManager manager;
	final int platform;
	final String[] permissions;
	
	ForceLoginAction(FacebookManager manager, int platform, String[] permissions) {
		this.manager = manager;
		this.platform = platform;
		this.permissions = permissions;
	}

	@Override
	public void runInBackground() {
		UjLog.LogErr("ForceLogin DoBackgroundAction");
		try {
			// Polls every 10 ms and returns only when other code sets a nonzero state: 1, 2 or 3
			// from the login callbacks, or 1 from preAction or checkPermissions.
			while(FacebookConfig.loginState == 0) {
				Thread.sleep(10);
			}
		}
		catch (Exception e) {
			UjLog.LogErr(ForceLoginAction.class.getSimpleName(), e);
		}
	}

	@Override
	public void postAction() {
		UjLog.LogErr("ForceLogin PostAction");
	}

	@Override
	public void preAction() {
		UjLog.LogErr("ForceLogin PreAction");
		
		if(manager.hasValidToken()) {
    		FacebookConfig.loginState = 1;
    		// The format is "token,id,name,pictureUri", with the picture requested at 960x960.
    		// With no current profile the last three fields are empty, giving "T,,,".
    		String accessToken = AccessToken.getCurrentAccessToken().getToken() + ","
				                    + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") + ","
				                    + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") + ","
				                    + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
			LoginMgr.Instance().RequestDispatcherSns(platform, accessToken);
    	} else {
    		manager.logOut2();
			FacebookManager.getInstance().loginOnUiThread(permissions, platform);
		}
	}
}
