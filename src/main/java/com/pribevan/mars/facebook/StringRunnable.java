package com.pribevan.mars.facebook;

/**
 * Logs one app event, named by the string, on the UI thread.
 */
class StringRunnable implements Runnable {
	final FacebookManager manager;
	final String message;

	StringRunnable(FacebookManager manager, String message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		manager.logEvent(message);
	}
}
