/*
 * Stand-in for the ad tools' start-up. The real tools register with their ad network here; this
 * one only keeps the application context.
 */
package info.zzcs.tools.core;

import android.content.Context;

public class ToolsInitializer {

	private static Context appContext;

	/**
	 * Keeps the application context for the other tools.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
