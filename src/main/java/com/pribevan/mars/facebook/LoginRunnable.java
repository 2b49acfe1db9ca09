package com.pribevan.mars.facebook;

import android.content.Intent;

import com.pribevan.mars.core.MarsMain;

/**
 * Opens FacebookLoginActivity with the permissions to ask for and the platform type to log in with.
 */
class LoginRunnable implements Runnable {
	final FacebookManager manager;
	final String[] permissions;
	final int platform;

	LoginRunnable(FacebookManager manager, String[] permissions, int platform) {
		this.manager = manager;
		this.permissions = permissions;
		this.platform = platform;
	}

	@Override
	public void run() {
		Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
		intent.putExtra("permission", permissions);
		intent.putExtra("platform", platform);
		MarsMain.Instance().GetActivity().startActivity(intent);
	}
}
