/*
 * Prepares what the engine reads: the game and rom folders, the app icon inside the game folder,
 * and two integers in the default shared preferences, all taken from StorageHelper's static
 * fields, which must be set before these calls.
 */
package com.ralsavio.engineinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsavio.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the game's folders and settings to the engine.
 */
public class GameEngineUtil {

	/**
	 * Copies the app's icon into the game folder when it is not there yet.
	 */
	public static void copyIcon(Context context) {
		// Uses apkId, where initEngineRes uses currentApkId; writing fails if that folder does not
		// exist yet.
		File icon = new File(StorageHelper.gameDir(StorageHelper.apkId) + "icon.png");
		// An icon already present is never replaced, even by a changed asset.
		if (icon.exists()) {
			return;
		}
		try (InputStream is = context.getAssets().open("icon.png");
				OutputStream os = new FileOutputStream(icon)) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) >= 0) {
				os.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// Removes a partly written icon, so the exists check does not keep it next time.
			icon.delete();
		}
	}

	/**
	 * Makes the current game's folder and the rom folder.
	 */
	public static void initEngineRes(Context context) {
		StorageHelper.ensureDir(StorageHelper.gameDir(StorageHelper.currentApkId));
		StorageHelper.ensureDir(StorageHelper.romDir());
	}

	/**
	 * Writes the controller type and screen density that the engine reads.
	 */
	public static void initGameEngine(Context context) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt("controller_type", StorageHelper.controllerType);
		edit.putInt("density_dpi", StorageHelper.densityDpi);
		edit.commit();
	}
}
