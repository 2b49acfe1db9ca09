/*
 * Runs one Facebook read-permission login inside its own activity and finishes when the result
 * comes back. onCreate registers itself as the instance, starts the profile and token trackers,
 * and reads the "permission" and "platform" extras. It then shows a progress message, starts the
 * login and registers LoginResultCallback. onActivityResult forwards the result to the callback
 * manager, marks it delivered and finishes. If the activity is destroyed with no result, onDestroy
 * feeds a cancelled result through the same path and logs the SDK session out.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
	/**
	 * Set only in onActivityResult; onDestroy reads it to tell a real result from an abandoned
	 * login.
	 */
	private Boolean resultDelivered=false;
	private static FacebookLoginActivity instance=null;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;
	public static FacebookLoginActivity getInstance(){
		if(instance==null)
			instance = new FacebookLoginActivity();
		return instance;
	}
	
	CallbackManager callbackManager;
	public void initTracking () {
        try {
        	profileTracker = new ActivityProfileTracker(this);
        	accessTokenTracker = new LoginAccessTokenTracker(this);

        	if(!profileTracker.isTracking())
        		profileTracker.startTracking();

        	if(!accessTokenTracker.isTracking())
        		accessTokenTracker.startTracking();
        } catch(Exception e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("Inited_FacebookSDK");
    }
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		resultDelivered = true;
		finish();
	}
	/**
	 * Static so LoginSuccessRunnable can read it when dispatching the token; onCreate overwrites
	 * it, and Bundle.getInt gives 0 when the extra is missing.
	 */
	static int platform = 16;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook activity onCreate");
		// instance was just set to this, so this starts tracking on this activity rather than on a
		// new object.
		getInstance().initTracking ();
		Bundle b = getIntent().getExtras();
		String[] permissions = b.getStringArray("permission");
		platform = b.getInt("platform");
		// Created before the permissions check so onDestroy can still use it after the early
		// return below.
		callbackManager = CallbackManager.Factory.create();
		if(permissions == null) {
			UjLog.LogErr("Facebook Login Need Permissions");
			return;
		}
		UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
		// Registering after the login starts still works, because the result can only arrive
		// through onActivityResult once onCreate has returned.
		LoginManager.getInstance().registerCallback(callbackManager, new LoginResultCallback(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(profileTracker.isTracking())
			profileTracker.stopTracking();
		if(accessTokenTracker.isTracking())
			accessTokenTracker.stopTracking();
		// A cancelled result is fed through the callback manager and the SDK session is then
		// logged out.
		if(!resultDelivered){
			// report a cancelled login (Facebook login request code) when no result came back
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookManager.getInstance().logOut2();
		}
	}
}
