/*
 * Checks applyLaunchRules against values written into the online config preferences, and
 * loadServerConfig against a local HTTP server. opensAppCenter resets both app-center flags before
 * a single rule pass, so the result reflects that pass alone. The server is reached through the
 * http proxy properties that HttpHelper honours, and tearDown stops it and clears them.
 */
package com.ralsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The online launch rules and the server config.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * The server handler reads status and body at each request, so a test can change them between
	 * fetches.
	 */
	private int status;
	private String body;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		// Static, so it would otherwise carry over from an earlier test.
		StorageHelper.appCenterEnabled = false;
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
			// Only serveConfig sets these properties, so they are cleared only when a server
			// exists.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private void online(String key, String value) {
		context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Applies the rules afresh and tells whether they opened the app center.
	 */
	private static boolean opensAppCenter(GameEntry2Activity activity) {
		// Both flags go back to false, so only this pass can set the static one.
		activity.openAppCenter = false;
		StorageHelper.appCenterEnabled = false;
		activity.applyLaunchRules();
		return StorageHelper.appCenterEnabled;
	}

	@Test
	public void linkModeOnOpensFromTheRunLimit() throws Exception {
		online("enterHappyBayThroughLink", "on");
		online("openHappyBayRunCountLimit", "2");
		GameEntry2Activity activity = TestDevice.startReady();
		// After one start the run count is 1: limit 2 keeps the center closed, limit 1 opens it,
		// and turning link mode off closes it again.
		assertFalse(opensAppCenter(activity));
		online("openHappyBayRunCountLimit", "1");
		assertTrue(opensAppCenter(activity));
		online("enterHappyBayThroughLink", "off");
		assertFalse(opensAppCenter(activity));
	}

	@Test
	public void installDateWindowIsExclusive() throws Exception {
		online("enterHappyBayThroughLink", "off");
		GameEntry2Activity activity = TestDevice.startReady();
		// The recorded install date, a yyyyMMdd integer, is the pivot for both bounds.
		int installed = context.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE).getInt("installdate", 0);
		online("openAppCenterBeforeDate", "" + (installed + 1));
		online("openAppCenterAfterDate", "" + (installed - 1));
		// Both bounds are strict: before = installed+1 with after = installed-1 opens, after 0
		// also opens, and a bound equal to installed closes.
		assertTrue(opensAppCenter(activity));
		online("openAppCenterAfterDate", "0");
		assertTrue(opensAppCenter(activity));
		online("openAppCenterAfterDate", "" + installed);
		assertFalse(opensAppCenter(activity));
		online("openAppCenterBeforeDate", "" + installed);
		online("openAppCenterAfterDate", "0");
		assertFalse(opensAppCenter(activity));
	}

	@Test
	public void moreGameListAndControllerOverride() throws Exception {
		online("openMoreGameList", "off");
		online("controllerType", "-1");
		GameEntry2Activity activity = TestDevice.startReady();
		// off clears moreGameListEnabled; controllerType -1 leaves 2, while 5 replaces it on a
		// later pass.
		assertFalse(activity.moreGameListEnabled);
		assertEquals(2, StorageHelper.controllerType);
		online("enterHappyBayThroughLink", "off");
		online("controllerType", "5");
		activity.applyLaunchRules();
		assertEquals(5, StorageHelper.controllerType);
	}

	@Test
	public void emptyModeRetriesEverySecondUntilDestroyed() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		online("enterHappyBayThroughLink", "on");
		// One second of looper time runs the delayed rule pass, which picks up link mode set after
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(StorageHelper.appCenterEnabled);

		StorageHelper.appCenterEnabled = false;
		online("enterHappyBayThroughLink", "");
		ActivityController<GameEntry2Activity> controller = Robolectric.buildActivity(GameEntry2Activity.class).setup();
		// After this activity is destroyed its retries must stop: turning link mode on and waiting
		// 3 s more still leaves appCenterEnabled false.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		online("enterHappyBayThroughLink", "on");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(StorageHelper.appCenterEnabled);
	}

	/**
	 * Serves the config that status and body give, and points the http proxy at it.
	 */
	private void serveConfig() throws Exception {
		// Port 0 lets the system choose a free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// With these set, HttpHelper sends any http url to this server as its proxy, whatever host
		// it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Test
	public void serverConfigSetsTopAdAndNeverOpensAppCenter() throws Exception {
		GameEntry2Activity activity = TestDevice.startReady();
		serveConfig();
		status = 200;
		// topad true sets topAdEnabled, and openAppCenter ends false even though the body carries
		// openappcenter "true".
		body = "{\"version\":{\"topad\":true,\"openappcenter\":\"true\"}}";
		StorageHelper.topAdEnabled = false;
		activity.openAppCenter = true;
		GameEntry2Activity.loadServerConfig(activity);
		assertTrue(StorageHelper.topAdEnabled);
		assertFalse(activity.openAppCenter);

		body = "{\"version\":{\"topad\":false}}";
		GameEntry2Activity.loadServerConfig(activity);
		assertFalse(StorageHelper.topAdEnabled);

		// A 500 leaves topAdEnabled as it was but still clears openAppCenter.
		status = 500;
		StorageHelper.topAdEnabled = true;
		activity.openAppCenter = true;
		GameEntry2Activity.loadServerConfig(activity);
		assertTrue(StorageHelper.topAdEnabled);
		assertFalse(activity.openAppCenter);
	}
}
