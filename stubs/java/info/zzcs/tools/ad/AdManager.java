/*
 * Stand-in for the ad tools' manager. The real one loads ads for the activity it is attached to;
 * this one only remembers that activity.
 */
package info.zzcs.tools.ad;

import android.app.Activity;
import android.content.Context;

public class AdManager {

	private static AdManager instance;

	private Activity activity;

	/**
	 * Returns the one manager of the process.
	 */
	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * Makes the activity the one that ads are shown in.
	 */
	public void attach(Activity activity) {
		this.activity = activity;
	}
}
