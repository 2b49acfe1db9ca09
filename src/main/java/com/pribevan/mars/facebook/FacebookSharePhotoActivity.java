package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Shows the share dialog for the bytes staged in FacebookManager.sharePhotoBytes, and finishes
 * after the dialog result comes back, or at once when no dialog is shown.
 */
public class FacebookSharePhotoActivity extends Activity {
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	private static FacebookSharePhotoActivity instance=null;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharePhotoActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Drops the staged bytes so a later share cannot reuse them. onCreate also drops them when
		// no dialog is shown.
		FacebookManager.sharePhotoBytes = null;
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		FacebookSdk.setApplicationId(FacebookConfig.appId);
		callbackManager = CallbackManager.Factory.create();

		try {
			// With no staged bytes this finishes without showing a dialog.
			if(FacebookManager.sharePhotoBytes == null) {
				UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
				finish();
				return;
			}
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(FacebookManager.sharePhotoBytes, 0, FacebookManager.sharePhotoBytes.length);
			SharePhoto photo = new SharePhoto.Builder()
			    .setBitmap(bitmap)
			    .build();

			// Both this check and canShow(content) below must pass before anything is shown.
			if(ShareDialog.canShow(SharePhotoContent.class)) {
				shareDialog = new ShareDialog(this);
				shareDialog.registerCallback(callbackManager, new SharePhotoCallback(this));
				SharePhotoContent content = new SharePhotoContent.Builder()
			        .addPhoto(photo)
			        .build();
				if (shareDialog.canShow(content)) {
					shareDialog.show(content);
					return;
				}
			}
		}
		catch (Exception e) {
			UjLog.LogErr(FacebookSharePhotoActivity.class.getSimpleName(), e);
		}
		// Nothing was shown: the staged bytes are dropped and the activity finishes.
		FacebookManager.sharePhotoBytes = null;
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
