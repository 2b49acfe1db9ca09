/*
 * Logs each change of the SDK's current Facebook profile and does nothing else.
 * FacebookLoginActivity creates and starts one in initTracking and stops it in onDestroy.
 */
package com.pribevan.mars.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.pribevan.mars.core.common.utils.UjLog;

class ActivityProfileTracker extends ProfileTracker {
	final FacebookLoginActivity activity;
	
	ActivityProfileTracker(FacebookLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
    	UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
    }
}
