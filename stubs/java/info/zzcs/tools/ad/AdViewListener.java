/*
 * Stand-in for the ad tools' listener of an ad view.
 */
package info.zzcs.tools.ad;

public interface AdViewListener {

	/**
	 * Called when the ad view is shown on screen.
	 */
	void onAdShown();
}
