/*
 * Runnable that, when run, starts FacebookSharePhotoActivity with an Intent built from the
 * activity MarsMain currently holds.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;

import com.pribevan.mars.core.MarsMain;

/**
 * Opens FacebookSharePhotoActivity, which shares the bytes staged in FacebookManager.sharePhotoBytes.
 */
class SharePhotoRunnable implements Runnable {
	final FacebookManager manager;

	SharePhotoRunnable(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The same MarsMain activity serves as the Intent's context and as the one that launches
		// it.
		MarsMain.Instance().GetActivity().startActivity(new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class));
	}
}
