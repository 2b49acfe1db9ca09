package com.pribevan.mars.facebook;

/**
 * Starts a forced login on the UI thread after a failed permission check.
 */
class ForceLoginRunnable implements Runnable {
	final FacebookManager manager;
	final int platform;
	final String[] permissions;

	ForceLoginRunnable(FacebookManager manager, int platform, String[] permissions) {
		this.manager = manager;
		this.platform = platform;
		this.permissions = permissions;
	}

	@Override
	public void run() {
		manager.forceLogin(permissions, platform);
	}
}
