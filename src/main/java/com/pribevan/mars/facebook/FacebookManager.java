/*
 * Singleton that drives the Facebook side of the game: login checks, forced login, permission
 * checks, app-event logging and photo sharing. Login work runs through PermissionCheckTask, which
 * calls a PermissionAction in this order: preAction, runInBackground, postAction. The static
 * FacebookConfig.loginState links them. It is reset to 0 before each step, and the callbacks set 1
 * on success, 2 on error and 3 on cancel. Calls that touch UI post runnables to the main
 * activity's UI thread. The event methods do nothing until initAppEventLogger has created the
 * logger.
 */
package com.pribevan.mars.facebook;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Arrays;

public class FacebookManager {
	private static FacebookManager instance = null;
	public static FacebookManager getInstance() {
		if(instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}
	
	private AppEventsLogger appEventsLogger = null;
	
	/**
	 * Each permission must be in a current, unexpired token. An empty array passes, so it takes
	 * the success branch, and a null array throws.
	 */
	public void checkPermissions(int platform, String[] permissions) {
		boolean permissionCheck = true;
		for (String permission : permissions) {
    		if(!hasPermission(permission)) {
    			permissionCheck = false;
    			break;
    		}
		}
		
		if(permissionCheck) {
			FacebookConfig.loginState = 1;
			// A bind mode other than -1 means a bind is pending. Success is reported with the
			// player id and platform, then the mode is reset to -1 so a later check does not
			// report it again.
			if(LoginMgr.Instance().GetBindMode() != -1){
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(platform) });
		    	LoginMgr.Instance().SetBindMode(-1);
			}
		} else {
			FacebookConfig.loginState = 0;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			logOut2();
			try {
				// Exceptions from getting the activity or posting the runnable are printed and
				// dropped, so the forced login is skipped.
				MarsMain.Instance().GetActivity().runOnUiThread(new ForceLoginRunnable(this, platform, permissions));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void logOnUiThread(String message) {
		MarsMain.Instance().GetActivity().runOnUiThread(new LogEventRunnable(this, message));
	}
	
	/**
	 * The event is dropped silently while appEventsLogger is still null.
	 */
	public void logEventWithValue(String eventName, double valueToSum, Bundle parameters) {
		if (appEventsLogger != null) {
			appEventsLogger.logEvent(eventName, valueToSum, parameters);
		}
	}
	
	public void logEventWithBundle(String eventName, Bundle parameters) {
		if (appEventsLogger != null) {
			appEventsLogger.logEvent(eventName, parameters);
		}
	}
	
	/**
	 * Staging slot read by FacebookSharePhotoActivity and cleared there after the share result, or
	 * when no dialog is shown.
	 */
	public static byte[] sharePhotoBytes;
	public void sharePhoto(byte[] imageBytes) {
		if(imageBytes == null) {
			UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
			return;
		}
		
		// This single static slot overwrites any bytes staged earlier that were not yet consumed.
		FacebookManager.sharePhotoBytes = imageBytes;
		MarsMain.Instance().GetActivity().runOnUiThread(new SharePhotoRunnable(this));
	}
	
	public void forceLogin(String[] permissions, int platform) {
		ForceLoginAction forceLoginAction = new ForceLoginAction(this, platform, permissions);
		new PermissionCheckTask(forceLoginAction).execute();
	}
	
	boolean hasValidToken() {
		return AccessToken.getCurrentAccessToken()!=null && !AccessToken.getCurrentAccessToken().isExpired();
	}
	
	public void initAppEventLogger() {
		try {
			// If the package lookup fails, or the manifest has no meta-data so the bundle is null,
			// the catch below logs the message and no logger is created.
			ApplicationInfo ai = MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(MarsMain.Instance().GetActivity().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			if(bundle.containsKey("com.facebook.sdk.ApplicationId")) {
				if (!FacebookSdk.isInitialized()) {
					UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
					FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
				}
				
				AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
				// The logger is created once; each later call still runs activateApp but reuses
				// the same logger.
				if(appEventsLogger == null) {
					appEventsLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
				}
			} else {
				UjLog.LogErr("missing meta-data : com.facebook.sdk.ApplicationId");
			}
		} catch (Exception e) {
			UjLog.LogErr(e.getMessage());
		}
	}
	
	public void startLoginCheck() {
		// Returns without starting the check when the messenger is not ready; nothing is retried
		// here.
		if (!AgentMessenger.getInstance().isReady()) {
			return;
		}
		
		LoginStepCallback loginStepCb = new LoginStepCallback(this);
        new PermissionCheckTask(loginStepCb).execute();
	}
	
	public void logEvent(String event) {
		if (appEventsLogger != null) {
			appEventsLogger.logEvent(event);
		}
	}
	
    public void logOut2() {
        LoginManager.getInstance().logOut();
    }
    
    public void loginOnUiThread(String[] permissions, int platform) {
		try {
			MarsMain.Instance().GetActivity().runOnUiThread(new LoginRunnable(this, permissions, platform));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for a null token, a missing permission or an expired token. For example, a
	 * token holding only "email", asked for "public_profile", logs the error and returns false.
	 */
	public boolean hasPermission(String permission) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(token != null && !token.getPermissions().contains(permission))
			UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(token.getPermissions().toArray()));
		return token != null && token.getPermissions().contains(permission) && !token.isExpired();
	}
	
	interface PermissionAction
	{
		void runInBackground();
		void postAction();
		void preAction();
	}
	
	private static class PermissionCheckTask extends ExecutorAsyncTask<Void, Void, Integer> {
		
		PermissionAction step;
		
		PermissionCheckTask(PermissionAction step) {
			this.step = step;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			step.runInBackground();
			return 1;
		}
		
		@Override
		protected void onPreExecute() {
			// Clearing the state before preAction means runInBackground waits for a fresh result
			// rather than an earlier success. ForceLoginAction's preAction may set it to 1 at
			// once.
			FacebookConfig.loginState = 0;
			step.preAction();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			step.postAction();
			// Reset after postAction so the next check starts from 0 again.
			FacebookConfig.loginState=0;
		}
	}
}
