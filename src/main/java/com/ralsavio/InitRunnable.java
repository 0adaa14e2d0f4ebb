/*
 * Calls initGameResources and only then sets resourceReady, so the flag is never set if that call
 * throws.
 */
package com.ralsavio;

/**
 * Readies the game's files on the main thread, then marks them ready.
 */
class InitRunnable implements Runnable {

	private final GameEntry2Activity activity;

	InitRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GameEntry2Activity.initGameResources(activity);
		activity.resourceReady = true;
	}
}
