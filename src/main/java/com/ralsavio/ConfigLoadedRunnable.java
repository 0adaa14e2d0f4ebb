/*
 * Wraps applyLaunchRules as a Runnable so it can be posted to the main thread once the server
 * config arrives.
 */
package com.ralsavio;

/**
 * Applies the launch rules on the main thread once the server config is loaded.
 */
class ConfigLoadedRunnable implements Runnable {

	private final GameEntry2Activity activity;

	ConfigLoadedRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.applyLaunchRules();
	}
}
