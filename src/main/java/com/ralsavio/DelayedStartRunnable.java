/*
 * Holds only the activity, so each posting reapplies the launch rules against whatever online
 * config is current then.
 */
package com.ralsavio;

/**
 * Applies the launch rules again after the one-second wait for the online config.
 */
class DelayedStartRunnable implements Runnable {

	private final GameEntry2Activity activity;

	DelayedStartRunnable(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.applyLaunchRules();
	}
}
