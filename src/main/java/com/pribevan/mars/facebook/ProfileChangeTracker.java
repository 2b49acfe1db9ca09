/*
 * A ProfileTracker, which starts tracking when it is constructed, that only logs each change of
 * the current Facebook profile.
 */
package com.pribevan.mars.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.pribevan.mars.core.common.utils.UjLog;

class ProfileChangeTracker extends ProfileTracker {
    final RequestExtendedPermissionActivity activity;
    ProfileChangeTracker(RequestExtendedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
    }
}
