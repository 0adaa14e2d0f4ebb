/*
 * Calls loadServerConfig on whatever thread runs it; the call fetches over HTTP, so it belongs off
 * the main thread.
 */
package com.ralsavio;

/**
 * The background thread's body: loads the server config.
 */
class ServerConfigRunnable implements Runnable {

	private final GameEntry2Activity activity;

	ServerConfigRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GameEntry2Activity.loadServerConfig(activity);
	}
}
