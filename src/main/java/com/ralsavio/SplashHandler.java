/*
 * Each message checks the time since loadStartTime: inside loadDelayMillis it moves the progress
 * bar; after that it launches when both sets of files are ready, or else retries after
 * loadRepeatMillis.
 */
package com.ralsavio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Drives the entry screen's wait: shows its progress, then hands over to the game once the wait is
 * over and the files are ready.
 */
class SplashHandler extends Handler {

	private final GameEntry2Activity activity;

	SplashHandler(GameEntry2Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Ignores other message codes, a destroyed activity and a stopped load.
		if (msg.what != activity.statusIdle || activity.destroyed || !activity.loading) {
			return;
		}
		long elapsed = System.currentTimeMillis() - activity.loadStartTime;
		if (elapsed < activity.loadDelayMillis) {
			// Example: 3000 ms into a 6000 ms wait gives 3000*100/6000 = 50 percent.
			activity.progressBar.setProgress((int) (elapsed * 100 / activity.loadDelayMillis));
		} else if (activity.resourceReady && activity.engineReady) {
			GameEntry2Activity.stopLoading(activity);
			GameEntry2Activity.launchGame(activity);
		} else {
			sendEmptyMessageDelayed(activity.statusIdle, activity.loadRepeatMillis);
		}
	}
}
