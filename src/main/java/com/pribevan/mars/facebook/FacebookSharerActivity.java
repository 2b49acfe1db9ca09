package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Shares the "appLinkUrl" extra as a link through the share dialog, and finishes when the dialog
 * result comes back, or at once when no dialog is shown.
 */
public class FacebookSharerActivity extends Activity {
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	private static FacebookSharerActivity instance=null;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Delivers the dialog result to the SharerCallback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		FacebookSdk.setApplicationId(FacebookConfig.appId);
		Bundle b = getIntent().getExtras();
		String appLinkUrl = b.getString("appLinkUrl");
		// Created before the try block so onActivityResult always has a manager to forward to.
		callbackManager = CallbackManager.Factory.create();

		try {
			// When link content cannot be shown, no dialog appears and the activity finishes.
			if(ShareDialog.canShow(ShareLinkContent.class)) {
				shareDialog = new ShareDialog(this);
				shareDialog.registerCallback(callbackManager, new SharerCallback(this));
		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
		                .setContentUrl(Uri.parse(appLinkUrl))
		                .build();
		        shareDialog.show(linkContent);
		        return;
			}
		}
		catch (Exception e) {
			UjLog.LogErr(FacebookSharerActivity.class.getSimpleName(), e);
		}
		finish();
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
}
