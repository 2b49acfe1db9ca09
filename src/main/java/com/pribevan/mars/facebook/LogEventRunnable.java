package com.pribevan.mars.facebook;

/**
 * Logs one app event, by its name, on the UI thread.
 */
class LogEventRunnable implements Runnable {
	final FacebookManager manager;
	final String eventName;

	LogEventRunnable(FacebookManager manager, String eventName) {
		this.manager = manager;
		this.eventName = eventName;
	}

	@Override
	public void run() {
		manager.logEvent(eventName);
	}
}
