/*
 * Robolectric tests of GameEntry2Activity's resource rules. They check which game files, libgba.so
 * and engine.jar get rewritten, how keymap.xml enters default preferences, and when the delayed
 * readiness check finishes the screen. Each test starts from TestDevice.prepare and startReady,
 * then changes files and appcenter_prefs flags and calls the static init methods again.
 */
package com.ralsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules behind the game files, the engine jar, the keymap and the wait.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The assertions read init_1, enginever_gba and the engine jar keys from this preferences
	 * file.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		// Every test starts from an emptied app folder.
		TestDevice.prepare();
	}

	private static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void gameFilesAreRenewedOnlyWhenNeeded() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		String game = StorageHelper.gameDir("pocketadventure01");
		// Expected: only the emptied game file comes back, at 256 bytes; config.xml, libgba.so and
		// enginever_gba stay as set here.
		write(game + "pocketadventure.gba", "");
		write(game + "config.xml", "old");
		write(TestDevice.FILES + "libgba.so", "mine");
		prefs.edit().remove("enginever_gba").commit();
		GameEntry2Activity.initGameResources(activity);
		assertEquals(256, new File(game + "pocketadventure.gba").length());
		assertEquals("old", read(game + "config.xml"));
		assertEquals("mine", read(TestDevice.FILES + "libgba.so"));
		assertEquals(0, prefs.getInt("enginever_gba", 0));

		// Without init_1, config.xml and the emptied library are expected to be rewritten, and
		// enginever_gba to become 1.
		prefs.edit().remove("init_1").commit();
		write(TestDevice.FILES + "libgba.so", "");
		GameEntry2Activity.initGameResources(activity);
		assertTrue(read(game + "config.xml").contains("<GameType value=\"6\" />"));
		assertTrue(new File(TestDevice.FILES + "libgba.so").length() > 4);
		assertEquals(1, prefs.getInt("enginever_gba", 0));

		// The 100-byte cap makes the first rewrite fail partway. The limit is restored in finally
		// so later writes work, and the next call must write the full file.
		new File(game + "pocketadventure.gba").delete();
		String limit = TestDevice.limitFileSize("100");
		try {
			GameEntry2Activity.initGameResources(activity);
		} finally {
			TestDevice.limitFileSize(limit);
		}
		GameEntry2Activity.initGameResources(activity);
		assertEquals(256, new File(game + "pocketadventure.gba").length());
	}

	@Test
	public void engineJarCopyFollowsVersionAndDigest() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		String jar = TestDevice.FILES + "engine.jar";
		write(jar, "mine");
		// At version code 3 the existing jar is expected to stay as written.
		prefs.edit().putInt("engineJarVersionCode", 3).commit();
		GameEntry2Activity.copyEngineJar(activity);
		assertEquals("mine", read(jar));

		// Changing only the stored digest is expected to recopy the jar and store version code 4.
		prefs.edit().putString("enginejarmd5", "").commit();
		GameEntry2Activity.copyEngineJar(activity);
		assertEquals(163, new File(jar).length());
		assertEquals(4, prefs.getInt("engineJarVersionCode", 0));

		// With version and digest current, a deleted jar is not recreated.
		new File(jar).delete();
		GameEntry2Activity.copyEngineJar(activity);
		assertFalse(new File(jar).exists());
	}

	@Test
	public void keymapSkipsBadValuesAndUnknownKeys() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putInt("key_a", 7).commit();
		// The folder must exist before FileWriter opens the file, and the file must be written
		// before startReady starts the activity.
		new File(StorageHelper.zzcsDir() + "/.zzcs").mkdirs();
		try (FileWriter out = new FileWriter(StorageHelper.zzcsDir() + "/.zzcs/keymap.xml")) {
			out.write("<keymap><key name=\"key_a\">abc</key><key name=\"key_b\">30</key><key name=\"bogus\">5</key></keymap>");
		}
		TestDevice.startReady();
		// Expected: the non-numeric abc leaves key_a at 7, key_b takes 30, and the unknown name is
		// skipped.
		assertEquals(7, settings.getInt("key_a", 0));
		assertEquals(30, settings.getInt("key_b", 0));
		assertFalse(settings.contains("bogus"));
	}

	@Test
	public void waitChecksAgainUntilFilesAreReady() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		activity.resourceReady = false;
		// Backdating loadStartTime and idling 15 seconds runs the delayed checks. While
		// resourceReady is false, nothing starts and loading stays true.
		activity.loadStartTime -= 15000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.loading);

		// Once ready, the next check is expected to finish the activity.
		activity.resourceReady = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(activity.isFinishing());

		activity = TestDevice.startReady();
		// A destroyed activity must not be finished by the check.
		activity.destroyed = true;
		activity.loadStartTime -= 15000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(activity.isFinishing());
	}
}
