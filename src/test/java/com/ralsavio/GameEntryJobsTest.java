/*
 * Robolectric tests of the entry activity's start-up jobs: the timed wait and handoff to
 * InsAdvActivity, run bookkeeping, file copies, the quick save, launch rules, keymap restore, the
 * cpu-based performance default, the quit dialog, the storage error and the tap shortcut. Most
 * start the activity through TestDevice.startReady and read preferences or files afterwards.
 * StorageHelper's static fields persist across activities, so some tests reset them first.
 */
package com.ralsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nauttoo.onepiece.R;
import com.ralsavio.ads.InsAdvActivity;

import info.zzcs.tools.ad.AdLayout;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * One test for each job of the entry screen and the screen it hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEntryJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every test starts from the files and preferences that TestDevice.prepare sets up.
		TestDevice.prepare();
	}

	private SharedPreferences appPrefs() {
		// appcenter_prefs holds the run count, install date, last run time, engine versions and
		// init flags that these tests read.
		return context.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
	}

	private static void idle() {
		// The main looper is paused, so posted clicks and callbacks run only when this drains the
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startWaitsThenHandsOverToInsAdv() throws Exception {
		// startReady returns an entry activity still in its wait, with status text, progress bar
		// and ad shown and nothing started yet.
		GameEntry2Activity activity = TestDevice.startReady();
		assertEquals("Loading ...", ((TextView) activity.findViewById(R.id.init_status)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.init_progress).getVisibility());
		ViewGroup ads = activity.findViewById(R.id.adv_container);
		assertTrue(ads.getChildAt(0) instanceof AdLayout);
		assertTrue(activity.adShown);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Pulling loadStartTime back 15 s makes SplashHandler see the wait as over, and idling 15
		// s of looper time delivers its delayed messages.
		activity.loadStartTime -= 15000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InsAdvActivity.class.getName(), next.getComponent().getClassName());
		// The extras name the game as pkgtype 6, romname pocketadventure and apkid
		// pocketadventure01, the values InsAdvActivity reads.
		assertEquals(6, next.getIntExtra("pkgtype", 0));
		assertEquals("pocketadventure", next.getStringExtra("romname"));
		assertEquals("pocketadventure01", next.getStringExtra("apkid"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunRecordsInstallAndDpadOnce() throws Exception {
		TestDevice.startReady();
		SharedPreferences prefs = appPrefs();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The first start counts run 1, records today's date as a yyyyMMdd integer, sets dpad_8way
		// and stores a positive last run time.
		assertEquals(1, prefs.getInt("runcount", 0));
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), prefs.getInt("installdate", 0));
		assertEquals("dpad_8way", settings.getString("dpad_options", null));
		long firstRun = prefs.getLong("lastruntime", 0);
		assertTrue(firstRun > 0);

		// Changing the dpad choice and the install date, then starting again, shows that a later
		// start counts up but overwrites neither.
		settings.edit().putString("dpad_options", "chosen").commit();
		prefs.edit().putInt("installdate", 20200101).putLong("lastruntime", 0).commit();
		TestDevice.startReady();
		assertEquals(2, prefs.getInt("runcount", 0));
		assertEquals(20200101, prefs.getInt("installdate", 0));
		assertEquals("chosen", settings.getString("dpad_options", null));
		// Uses >= since the clock need not advance between the two starts.
		assertTrue(prefs.getLong("lastruntime", 0) >= firstRun);
		// newuser is still 1 after two starts, so it is counted on the first run only.
		assertEquals(1, context.getSharedPreferences("umeng_events", Context.MODE_PRIVATE).getInt("newuser", 0));
	}

	@Test
	public void gameFilesAreLaidOut() throws Exception {
		TestDevice.startReady();
		String game = StorageHelper.gameDir("pocketadventure01");
		// The rom must be exactly 256 bytes; config.xml and icon.png only need to be non-empty.
		assertEquals(256, new File(game + "pocketadventure.gba").length());
		assertTrue(new File(game + "config.xml").length() > 0);
		assertTrue(new File(game + "icon.png").length() > 0);
		assertTrue(new File(TestDevice.FILES + "libgba.so").length() > 0);
		assertEquals(1, appPrefs().getInt("enginever_gba", 0));
		assertTrue(appPrefs().getBoolean("init_1", false));
	}

	@Test
	public void engineFilesAreCopied() throws Exception {
		TestDevice.startReady();
		// The copied library must equal its source under ROOT/lib in length.
		assertEquals(new File(TestDevice.ROOT + "/lib/libzzcs.so").length(), new File(TestDevice.FILES + "libzzcsengine.so").length());
		assertTrue(new File(TestDevice.FILES + "engine.jar").length() > 0);
		// The stored digest is checked as a fixed string, alongside version code 4.
		assertEquals("e5ab8ae0752821fa77a2463635911d94", appPrefs().getString("enginejarmd5", ""));
		assertEquals(4, appPrefs().getInt("engineJarVersionCode", 0));
	}

	@Test
	public void launchCopiesQuickSaveButTypeFourOnlyFinishes() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		// Type 4 makes launchGame finish the activity without copying the quick save or starting
		// anything.
		activity.gameType = 4;
		GameEntry2Activity.launchGame(activity);
		assertFalse(new File(TestDevice.FILES + "quick.sv").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// quickSaveReady is static, so it is cleared before the second start.
		StorageHelper.quickSaveReady = false;
		activity = TestDevice.startReady();
		GameEntry2Activity.launchGame(activity);
		// The default type copies a 64-byte quick.sv, skips quick_second.sv and sets
		// quickSaveReady.
		assertEquals(64, new File(TestDevice.FILES + "quick.sv").length());
		assertFalse(new File(TestDevice.FILES + "quick_second.sv").exists());
		assertTrue(StorageHelper.quickSaveReady);
	}

	@Test
	public void onlineLinkModeOpensAppCenter() throws Exception {
		StorageHelper.appCenterEnabled = false;
		// Link mode on with run limit 1 lets the first start open the app center.
		context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
				.putString("enterHappyBayThroughLink", "on").putString("openHappyBayRunCountLimit", "1").commit();
		TestDevice.startReady();
		assertTrue(StorageHelper.appCenterEnabled);
	}

	@Test
	public void keymapFileIsRestored() throws Exception {
		// keymap.xml sits in the .zzcs folder that AppUtils makes; each key's code should reach
		// the default preferences under its name.
		new File(StorageHelper.zzcsDir() + "/.zzcs").mkdirs();
		try (FileWriter out = new FileWriter(StorageHelper.zzcsDir() + "/.zzcs/keymap.xml")) {
			out.write("<keymap><key name=\"key_a\">29</key><key name=\"key_start\">66</key></keymap>");
		}
		TestDevice.startReady();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals(29, settings.getInt("key_a", 0));
		assertEquals(66, settings.getInt("key_start", 0));
	}

	@Test
	public void slowCpuGetsLowPerformanceOnFirstRun() throws Exception {
		// The device's cat, standing in for a phone whose cpu tops out at 800 MHz.
		File bin = new File("/system/bin");
		// Only a missing /system/bin is created, and only what was created is removed afterwards,
		// so an existing folder is left alone.
		boolean made = !bin.exists();
		try {
			if (made) {
				bin.mkdirs();
				File cat = new File(bin, "cat");
				Files.write(cat.toPath(), "#!/bin/sh\necho 800000\n".getBytes());
				cat.setExecutable(true);
			}
			TestDevice.startReady();
			assertEquals(StorageHelper.performanceValue,
					PreferenceManager.getDefaultSharedPreferences(context).getString("performance_options", null));
		} finally {
			if (made) {
				new File(bin, "cat").delete();
				bin.delete();
				new File("/system").delete();
			}
		}
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		// Only the key-up of Back is dispatched, and it brings up the quit dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and keeps the activity; the positive one below
		// also finishes it.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingStorageShowsErrorThenFinishes() throws Exception {
		// Points external storage at a folder that does not exist, so start-up shows the No SD
		// card dialog.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent-sdcard"));
		GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No SD card", shadowOf(dlg).getTitle().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// The files folder is never created on this path, so nothing was copied.
		assertFalse(new File(TestDevice.FILES).exists());
	}

	@Test
	public void tapStartsTheGameOnlyWhenReady() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		activity.engineReady = false;
		activity.findViewById(R.id.gameentry_frame).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.engineReady = true;
		// Once all flags hold, the tap hands over to InsAdvActivity at once, without waiting out
		// the delay.
		activity.findViewById(R.id.gameentry_frame).performClick();
		assertEquals(InsAdvActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void insAdvNamesTheGameOverAnAd() {
		Intent intent = new Intent(context, InsAdvActivity.class).putExtra("pkgtype", 6)
				.putExtra("romname", "pocketadventure").putExtra("apkid", "pocketadventure01");
		InsAdvActivity activity = Robolectric.buildActivity(InsAdvActivity.class, intent).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content frame's single child is the vertical layout: title first, ad second.
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("pocketadventure"));
		assertTrue(layout.getChildAt(1) instanceof AdLayout);
	}
}
