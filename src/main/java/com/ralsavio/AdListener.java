/*
 * Sets the entry activity's adShown flag when the ad view reports it was shown; nothing here ever
 * clears it.
 */
package com.ralsavio;

import info.zzcs.tools.ad.AdViewListener;

/**
 * Records that the entry screen's ad was shown.
 */
class AdListener implements AdViewListener {

	private final GameEntry2Activity activity;

	AdListener(GameEntry2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdShown() {
		activity.adShown = true;
	}
}
