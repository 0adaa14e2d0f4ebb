/*
 * Static fields carry the game's identity and the launch and ad switches between the entry screen
 * and the engine; each folder method builds on the external storage root.
 */
package com.ralsavio;

import android.os.Environment;

import java.io.File;

/**
 * State shared by the entry screen and the engine, and the game's folders on external storage.
 */
public class StorageHelper {

	/** The performance_options value for phones below the cpu threshold. */
	public static String performanceValue = "low";
	/**
	 * Set when the online launch rules open the app center; being static, it outlives each
	 * activity.
	 */
	public static boolean appCenterEnabled = false;
	/**
	 * Follows the server config's topad value; a failed fetch leaves it as it was.
	 */
	public static boolean topAdEnabled = false;
	/**
	 * True once launchGame has copied the quick save into the files folder.
	 */
	public static boolean quickSaveReady = false;
	/** Lets a type 5 game start without the entry ad. */
	public static boolean skipAd = false;
	/** Copies keymap.xml into the preferences at each start. */
	public static boolean restoreKeymap = true;
	public static int controllerType;
	public static int gameType;
	public static int gameIndex;
	public static int densityDpi;
	public static String romName;
	public static String apkId;
	public static String gameName;
	public static String dpadOption;
	/**
	 * initEngineRes makes the folder of currentApkId, while copyIcon writes into the folder of
	 * apkId.
	 */
	public static String currentApkId;

	/**
	 * Returns the root of external storage.
	 */
	public static String zzcsDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Returns the folder that holds the apps and roms.
	 */
	public static String baseDir() {
		return zzcsDir() + "/zzcs";
	}

	/**
	 * Returns the folder of the game folders.
	 */
	public static String appDir() {
		return baseDir() + "/apps";
	}

	/**
	 * Returns the rom folder, with a trailing slash.
	 */
	public static String romDir() {
		return baseDir() + "/roms/";
	}

	/**
	 * Returns the game's own folder, with a trailing slash.
	 */
	public static String gameDir(String id) {
		// Example: gameDir("pocketadventure01") gives the root plus /zzcs/apps/pocketadventure01/.
		return appDir() + "/" + id + "/";
	}

	/**
	 * Makes the folder and its parents when missing.
	 */
	public static void ensureDir(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}
}
