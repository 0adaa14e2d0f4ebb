/*
 * Stand-in for the analytics and online-config SDK that the app links against. It keeps event
 * counts and online parameters in this device's SharedPreferences; there is no server to talk to.
 */
package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {

	/** Preferences holding one count per event name. */
	public static final String EVENTS = "umeng_events";
	/** Preferences holding the online parameters, one string per key. */
	public static final String ONLINE_CONFIG = "umeng_online_config";

	/**
	 * Starts a session; nothing to do here.
	 */
	public static void a() {
	}

	/**
	 * Counts one occurrence of the event under its name; the label is not kept.
	 */
	public static void a(Context context, String event, String label) {
		SharedPreferences events = context.getSharedPreferences(EVENTS, Context.MODE_PRIVATE);
		events.edit().putInt(event, events.getInt(event, 0) + 1).commit();
	}

	/**
	 * Returns the online parameter, or "" when it is absent.
	 */
	public static String b(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Asks for fresh online parameters; there is no server to fetch them from.
	 */
	public static void c(Context context) {
	}
}
