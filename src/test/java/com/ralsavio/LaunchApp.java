/*
 * Starts the launcher activity under Robolectric and prints what it shows instead of asserting:
 * status, progress and ad views, then, after the wait, the files, folders, engine settings, top ad
 * flag and the started activity, which it also starts and describes. The loop feeds the paused
 * main looper the wall-clock time that passed, so the wait runs in real seconds, capped at 60.
 */
package com.ralsavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nauttoo.onepiece.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would and runs it in real time, printing what each screen shows.
 * Not part of the suite: run it with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		TestDevice.prepare();
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's launcher entry, so the first screen is whatever the app
		// declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("Launcher activity: " + launch.getComponent().getClassName());
		Activity entry = start(launch);
		System.out.println("Status: " + ((TextView) entry.findViewById(R.id.init_status)).getText());
		ProgressBar progress = entry.findViewById(R.id.init_progress);
		System.out.println("Progress: " + progress.getProgress() + " of " + progress.getMax());
		ViewGroup ads = entry.findViewById(R.id.adv_container);
		for (int i = 0; i < ads.getChildCount(); i++) {
			System.out.println("Ad view: " + describe(ads.getChildAt(i)));
		}

		long start = System.currentTimeMillis();
		long last = start;
		int shownSecond = 0;
		// Stops once the entry screen finishes or 60 s of real time pass, whichever comes first.
		while (!entry.isFinishing() && last - start < 60000) {
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			// Advances the looper by exactly the real time elapsed, so delayed messages come due
			// at the pace of the clock SplashHandler reads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Prints at each 5 s boundary: at 7300 ms, 7300/5000 = 1 exceeds 0, so After 5 s is
			// printed and shownSecond becomes 1.
			if ((now - start) / 5000 > shownSecond) {
				shownSecond = (int) ((now - start) / 5000);
				System.out.println("After " + shownSecond * 5 + " s: progress " + progress.getProgress());
			}
		}
		System.out.println("Entry screen finishing: " + entry.isFinishing() + " after "
				+ (last - start) / 1000.0 + " s");
		System.out.println("Files folder: " + Arrays.toString(new File(TestDevice.FILES).list()));
		System.out.println("Game folder: " + Arrays.toString(new File(StorageHelper.gameDir(StorageHelper.apkId)).list()));
		System.out.println("External storage: " + Arrays.toString(new File(StorageHelper.zzcsDir()).list())
				+ ", zzcs: " + Arrays.toString(new File(StorageHelper.baseDir()).list()));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		System.out.println("Engine settings: controller_type=" + settings.getInt("controller_type", -1)
				+ " density_dpi=" + settings.getInt("density_dpi", -1));
		System.out.println("Server config: topAdEnabled=" + StorageHelper.topAdEnabled);

		Intent next = shadowOf(entry).getNextStartedActivity();
		// Null when nothing was handed over, for example when the 60 s cap ended the loop.
		if (next == null) {
			System.out.println("No activity started");
			return;
		}
		System.out.println("Started " + next.getComponent().getClassName() + " with pkgtype="
				+ next.getIntExtra("pkgtype", -1) + " romname=" + next.getStringExtra("romname")
				+ " apkid=" + next.getStringExtra("apkid"));
		Activity ad = start(next);
		System.out.println("It shows: " + describe(ad.findViewById(android.R.id.content)));
	}

	/**
	 * Starts the activity that the intent names and shows it.
	 */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Loads the named class by reflection; the cast cannot be checked, hence the suppression.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Names a view with its text, and the views inside it.
	 */
	private static String describe(View view) {
		// Text views are handled first so their text is shown.
		if (view instanceof TextView) {
			return view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"";
		}
		if (!(view instanceof ViewGroup)) {
			return view.getClass().getSimpleName();
		}
		StringBuilder text = new StringBuilder();
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			text.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
		}
		// One child prints bare and several are bracketed: a layout with TextView "Next: a" and a
		// plain View gives [TextView "Next: a", View], and an empty one gives [].
		return group.getChildCount() == 1 ? text.toString() : "[" + text + "]";
	}
}
