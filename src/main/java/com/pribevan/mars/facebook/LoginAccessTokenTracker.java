/*
 * Logs each change of the SDK's current access token and does nothing else. FacebookLoginActivity
 * starts it in initTracking and stops it in onDestroy.
 */
package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.pribevan.mars.core.common.utils.UjLog;

class LoginAccessTokenTracker extends AccessTokenTracker {
	final FacebookLoginActivity activity;

	LoginAccessTokenTracker(FacebookLoginActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
    	UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
    }
}
