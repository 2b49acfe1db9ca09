/*
 * Requests extra Facebook permissions in its own activity and finishes when the result comes back.
 * onCreate registers itself as the instance, sets the app id and starts the trackers, then reads
 * the "type", "permission" and optional "isLogin" extras. Type 1 asks for read permissions and
 * type 2 for publish permissions. ExtendedPermissionCallback is registered in either case.
 * onActivityResult forwards to the callback manager, marks the result delivered and finishes.
 * onDestroy stops both trackers, and if no result arrived it feeds a cancelled result through the
 * callback manager and logs the session out.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity {
	/**
	 * Set only in onActivityResult; onDestroy uses it to detect a request abandoned before any
	 * result.
	 */
	private Boolean resultDelivered=false;
	private static RequestExtendedPermissionActivity instance=null;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;
	public static RequestExtendedPermissionActivity getInstance(){
		if(instance==null)
			instance = new RequestExtendedPermissionActivity();
		return instance;
	}
	
	public void initTracking () {
        try {
			FacebookSdk.setApplicationId(FacebookConfig.appId);
        	
        	profileTracker = new ProfileChangeTracker(this);
        	accessTokenTracker = new RequestAccessTokenTracker(this);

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
	
	CallbackManager callbackManager;
	boolean isLogin = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		resultDelivered = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
		// instance was just set to this, so tracking starts on this activity itself.
		getInstance().initTracking ();
		Bundle b = getIntent().getExtras();
		// Bundle.getInt gives 0 when "type" is absent, and then neither login call below runs.
		int permissionType = b.getInt("type");
		String[] permissions = b.getStringArray("permission");
		// Stays false unless the extra is present.
		if(b.containsKey("isLogin")){
			isLogin = b.getBoolean("isLogin");
		}
		// Created before the permissions check so onDestroy can still use it after the early
		// return.
		callbackManager = CallbackManager.Factory.create();
		if(permissions == null) {
			UjLog.LogErr("Facebook Login Need Permissions");
			return;
		}
		UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
		if (permissionType == 1) {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
		} else if (permissionType == 2) {
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permissions));
		}
		// Registered after the request starts; the result can only arrive through onActivityResult
		// once onCreate has returned.
		LoginManager.getInstance().registerCallback(callbackManager, new ExtendedPermissionCallback(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both trackers are stopped without the isTracking checks that FacebookLoginActivity makes
		// first.
		accessTokenTracker.stopTracking();
    	profileTracker.stopTracking();
    	// A cancelled result is fed through the callback manager and the SDK session is then
    	// logged out.
    	if(!resultDelivered){
    		// report a cancelled login (Facebook login request code) when no result came back
    		callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
    		FacebookManager.getInstance().logOut2();
    	}
	}
}
