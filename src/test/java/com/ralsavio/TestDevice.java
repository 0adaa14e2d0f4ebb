/*
 * Puts the test device into a known state. prepare empties everything under ROOT and installs the
 * built native library, so it must run before startReady. startReady pumps the main looper until
 * the activity reports its files ready. limitFileSize caps file writes of the whole JVM process
 * through prlimit.
 */
package com.ralsavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

/**
 * The device as an installer leaves it, and the entry screen started on it.
 */
final class TestDevice {

	/** The app's folder, as on a device. */
	static final String ROOT = "/data/data/com.nauttoo.onepiece";
	/**
	 * Ends in a slash so callers append file names directly.
	 */
	static final String FILES = ROOT + "/files/";

	private TestDevice() {
	}

	/**
	 * Clears what an earlier run left in the app's folder and puts the built library at
	 * lib/libzzcs.so.
	 */
	static void prepare() throws IOException {
		File root = new File(ROOT);
		if (root.exists()) {
			try (Stream<Path> paths = Files.walk(root.toPath())) {
				// Reverse order deletes children before their folders, since File.delete fails on
				// a folder that is not empty; ROOT itself is removed too.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		new File(root, "lib").mkdirs();
		Files.copy(new File("target/native/libzzcs.so").toPath(), new File(root, "lib/libzzcs.so").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Sets the largest file this process may write, so that writes past it fail as on a full
	 * disk, and returns the limit it had.
	 */
	static String limitFileSize(String limit) throws Exception {
		String pid = "" + ProcessHandle.current().pid();
		Process query = new ProcessBuilder("prlimit", "--pid", pid, "--fsize", "--output=SOFT", "--noheadings", "--raw").start();
		String old = new String(query.getInputStream().readAllBytes(), "UTF-8").trim();
		// The trailing colon sets only the soft limit, so the old value returned above can be
		// restored later.
		new ProcessBuilder("prlimit", "--pid", pid, "--fsize=" + limit + ":").start().waitFor();
		return old;
	}

	/**
	 * Starts the entry screen and waits, at most ten seconds, until its game and engine files
	 * are ready.
	 */
	static GameEntry2Activity startReady() throws InterruptedException {
		GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
		// The loop runs at most 1000 rounds of 10 ms and returns without failing if the two flags
		// never both turn true.
		for (int i = 0; i < 1000 && !(activity.resourceReady && activity.engineReady); i++) {
			Thread.sleep(10);
			// Idling lets tasks posted to the main looper run between checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
}
