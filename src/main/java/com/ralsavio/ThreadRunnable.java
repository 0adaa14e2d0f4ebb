package com.ralsavio;

/**
 * The background thread's body: loads the server config.
 */
class ThreadRunnable implements Runnable {

	private final GameEntry2Activity activity;

	ThreadRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GameEntry2Activity.loadServerConfig(activity);
	}
}
