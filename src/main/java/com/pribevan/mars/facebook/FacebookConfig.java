package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Facebook login state shared by the login activities and the waiting PermissionCheckTask, and
 * the app id the activities hand to the SDK.
 */
public class FacebookConfig {
	/**
	 * 0 waiting, 1 success, 2 error, 3 canceled. Written on the UI thread and polled by the
	 * task's background thread.
	 */
	public static volatile int loginState = 0;

	/**
	 * The app id of the manifest's com.facebook.sdk.ApplicationId (string resource facebook_app_id).
	 */
	public static String appId = UjTools.GetStringResource("facebook_app_id");
}
