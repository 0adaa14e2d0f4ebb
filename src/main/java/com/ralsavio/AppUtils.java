/*
 * Keeps the application context and makes the hidden .zzcs folder under the external storage root
 * at start-up.
 */
package com.ralsavio;

import android.content.Context;

/**
 * Application-wide start-up helpers.
 */
public class AppUtils {

	private static Context appContext;

	/**
	 * Keeps the application context.
	 */
	public static void setContext(Context context) {
		// Holding the application context keeps no activity alive.
		appContext = context.getApplicationContext();
	}

	/**
	 * Makes the hidden folder on external storage that holds keymap.xml, when missing.
	 */
	public static void zzcsOnAppStart(Context context) {
		StorageHelper.ensureDir(StorageHelper.zzcsDir() + "/.zzcs");
	}
}
