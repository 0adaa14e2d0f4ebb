/*
 * Lets a tap cut the entry wait short, using the same readiness flags and launch steps as
 * SplashHandler.
 */
package com.ralsavio;

import android.view.View;

/**
 * A tap on the entry frame starts the game at once when its files are ready.
 */
class FrameClickListener implements View.OnClickListener {

	private final GameEntry2Activity activity;

	FrameClickListener(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Checks loading too, and stops loading before launching, as SplashHandler does.
		if (activity.loading && activity.resourceReady && activity.engineReady) {
			GameEntry2Activity.stopLoading(activity);
			GameEntry2Activity.launchGame(activity);
		}
	}
}
