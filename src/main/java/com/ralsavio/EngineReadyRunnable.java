/*
 * Sets engineReady, one of the two flags that SplashHandler and FrameClickListener both need
 * before launching the game.
 */
package com.ralsavio;

/**
 * Marks the engine files ready once ResourceLoaderTask has copied them.
 */
class EngineReadyRunnable implements Runnable {

	private final GameEntry2Activity activity;

	EngineReadyRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.engineReady = true;
	}
}
