/*
 * Robolectric tests that build the game activity and check what it passes to Unity, the ad and
 * billing platform, alarms, notifications, analytics and the online check, by reading the log
 * lines that the Unity, Platform and Flurry classes write. Most tests build the activity in
 * startGame, call its internal methods, run the main looper with idle so that posted Platform
 * messages are handled, and then compare logs by tag and position. The Unity log always opens with
 * the player's start line, and the Platform log with "started".
 */
package com.xs.bullsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.doodlemobile.gamecenter.Platform;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BullSimulatorActivityTest {
	private BullSimulatorActivity game;

	@Before
	public void startGame() {
		// Port 1 is expected to refuse the connection, so the online check ends in IOException and
		// the game reports offline.
		DoodleActivity.timeServer = "http://127.0.0.1:1/"; // nothing answers there
		game = start();
	}

	private static BullSimulatorActivity start() {
		return Robolectric.buildActivity(BullSimulatorActivity.class).setup().get();
	}

	static void idle() {
		// Messages posted to the Platform handler on the main looper run only when the test idles
		// that looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Starts a server on this machine, whose answers carry its Date, and points the game at it. */
	static HttpServer startLocalTimeServer() throws IOException {
		// Port 0 lets the system choose a free port, which is then read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A 204 status with length -1 sends headers only, with no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		DoodleActivity.timeServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return server;
	}

	static void awaitOnlineCheck() throws InterruptedException {
		// Each thread named OnlineCheck is joined for up to ten seconds, so threads left by
		// earlier starts are waited on too; a thread that has already finished returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("OnlineCheck"))
				thread.join(10000);
	}

	@Test
	public void startHostsUnityAndThePlatform() {
		assertEquals(game, com.unity3d.player.UnityPlayer.currentActivity);
		assertEquals(game, Platform.getActivity());
	}

	@Test
	public void backHidesTheSmallAdElseAsksUnity() {
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Index 1 skips the player's start line, so the back press is the first message sent to
		// Unity.
		assertEquals("Platform.OnBack()", logs("Unity").get(1));

		game.internalShowFullScreenSmall();
		idle();
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertFalse(game.internalIsFullScreenSmallShowing());
		// The count stays at 2 because the second back press closes the ad and sends Unity
		// nothing.
		assertEquals(2, logs("Unity").size());
	}

	@Test
	public void notificationsAreScheduledByIdAndCancelled() {
		// Time.setToNow reads Robolectric's clock, which starts at 00:00 UTC; the delay is added to the real time.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		long hour = 3600;

		game.internalSetNotification(1, 0, 0, "Daily", "Come back");
		// At the clock's 00:00 UTC start, id 1 fires at 08:00, eight hours later, and repeats
		// daily.
		assertEquals(8 * hour, secondsUntilNextAlarm(alarms));
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		game.internalSetNotification(1, 1, 0, "Daily", "Come back");
		// A second argument of 1 adds a day: 8 + 24 = 32 hours.
		assertEquals(32 * hour, secondsUntilNextAlarm(alarms));
		SystemClock.setCurrentTimeMillis(8 * hour * 1000 + 30 * 60 * 1000);
		game.internalSetNotification(1, 0, 0, "Daily", "Come back");
		// At 08:30 today's 08:00 has passed, so the alarm goes to the next day: 23.5 hours.
		assertEquals(23 * hour + 30 * 60, secondsUntilNextAlarm(alarms));
		SystemClock.setCurrentTimeMillis(20 * hour * 1000);
		game.internalSetNotification(1, 0, 0, "Daily", "Come back");
		assertEquals(12 * hour, secondsUntilNextAlarm(alarms));
		// Setting id 1 again replaces its alarm instead of adding one.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		game.internalCancelNotification(1);

		game.internalSetNotification(2, 0, 0, "Bull", "Three days");
		assertEquals(72 * hour, secondsUntilNextAlarm(alarms));
		// Id 2 repeats every 72 hours, so its first alarm and its interval are the same.
		assertEquals(72 * hour * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		game.internalCancelNotification(2);

		game.internalSetNotification(3, 0, 60, "Bull", "A minute");
		assertEquals(60, secondsUntilNextAlarm(alarms));
		game.internalCancelNotification(3);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	private static long secondsUntilNextAlarm(AlarmManager alarms) {
		// Rounding to whole seconds absorbs the milliseconds that pass between scheduling and this
		// read.
		return Math.round((shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000.0);
	}

	@Test
	public void firedAlarmShowsTheNotificationThatOpensTheGame() {
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		game.internalSetNotification(3, 0, 60, "Bull Simulator", "Your bull is hungry!");
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();

		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(3);
		assertEquals("Bull Simulator", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your bull is hungry!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(BullSimulatorActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void ratingOpensTheMarketOrToastsWhenNoneTakesIt() {
		game.internalRating();
		idle();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.xs.bullsimulator", market.getDataString());

		// With checking on, startActivity fails when no activity handles the market intent, and
		// the game shows a toast instead.
		shadowOf(game.getApplication()).checkActivities(true);
		game.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
	public void rectFollowsDensityAndScaleWithHeightCappedAt80() {
		assertEquals(new android.graphics.Rect(224, 428, 576, 480), game.getRect());
		game.density = 4;
		// The bottom stays at 480, so a density of 4 brings the height to 480 - 400 = 80.
		assertEquals(400, game.getRect().top);
	}

	@Test
	public void featureViewIsShownInTheRectAndHidden() {
		game.internalShowFeatureView();
		game.internalHideFeatureView();
		idle();
		// The sublist skips "started", the first Platform line.
		assertEquals(Arrays.asList("show feature view in " + game.getRect(), "hide feature view"),
				logs("Platform").subList(1, 3));
	}

	@Test
	public void smallFullScreenAdShowsHidesAndShowsAsExitAd() {
		assertTrue(game.internalIsFulScreenSmallReady());
		game.internalShowFullScreenSmall();
		idle();
		assertTrue(game.internalIsFullScreenSmallShowing());
		game.internalHideFullScreenSmall();
		idle();
		assertFalse(game.internalIsFullScreenSmallShowing());
		game.internalShowFullScreenExitSmall();
		idle();
		assertTrue(game.internalIsFullScreenSmallShowing());
		// Index 3 follows "started", the show and the hide.
		assertEquals("show full screen small exit", logs("Platform").get(3));
	}

	@Test
	public void adsFreeDropsShowRequestsButNotHides() {
		game.doodlePref.SetAdsFree(true);
		game.internalShowFeatureView();
		game.internalShowFullScreenSmall();
		game.internalShowFullScreenExitSmall();
		game.internalHideFeatureView();
		game.internalHideFullScreenSmall();
		idle();
		// Only hide requests reach Platform while ads are off.
		assertEquals(Arrays.asList("started", "hide feature view", "hide full screen small"), logs("Platform"));
		// The shown Platform class reports ready once an activity is set, so this false comes from
		// the ads-free setting.
		assertFalse(game.internalIsFulScreenSmallReady());
	}

	@Test
	public void moreGamesReachesThePlatform() {
		game.internalMoreGames();
		idle();
		assertEquals("more games", logs("Platform").get(1));
	}

	@Test
	public void purchasesTurnAdsOffOnlyWhenPaidAndNotForIds0And6() {
		game.internalBilling(3);
		assertFalse(game.internalIsAdsFree());
		// An unpaid purchase never calls onPurchaseSuccess, so Unity has only its start line.
		assertEquals(1, logs("Unity").size());

		Platform.setPaying(true);
		game.internalBilling(0);
		game.internalBilling(6);
		assertFalse(game.internalIsAdsFree());
		game.internalBilling(3);
		assertTrue(game.internalIsAdsFree());
		assertEquals(Arrays.asList("Platform.OnPurchaseSuccess(gem_20)", "Platform.OnPurchaseSuccess(limited_time)",
				"Platform.OnPurchaseSuccess(gem_480)"), logs("Unity").subList(1, 4));
		// Index 2 is the third Flurry line, written for the third paid purchase.
		assertEquals("In-App Billing Event.: gem_480", logs("Flurry").get(2));
	}

	@Test
	public void adsFreeIsKeptAcrossRestarts() {
		game.doodlePref.SetAdsFree(true);
		// A second activity reads the same SharedPreferences, so the flag written by the first is
		// seen after a restart.
		assertTrue(start().internalIsAdsFree());
	}

	@Test
	public void onlineTimeIsTheTimeServersDateElseOffline() throws Exception {
		awaitOnlineCheck();
		assertFalse(game.internalIsOnline());

		HttpServer server = startLocalTimeServer();
		// Truncating to whole seconds matches the Date header's one-second resolution: for
		// example, 12345 ms becomes 12000.
		long before = System.currentTimeMillis() / 1000 * 1000;
		BullSimulatorActivity online = start();
		awaitOnlineCheck();
		// The check has finished by now, so the server can stop before the results are read.
		server.stop(0);
		assertTrue(online.internalIsOnline());
		assertTrue(online.internalOnlineTime() >= before && online.internalOnlineTime() <= System.currentTimeMillis());
	}

	@Test
	public void analyticsEventsByCode() {
		game.flurryLogEvent(BullSimulatorActivity.SHOP_GEM, 5);
		game.flurryLogEvent(BullSimulatorActivity.PAYMOTIVATION_BUYGEMFROM, 2);
		game.flurryLogEvent(BullSimulatorActivity.PAYMOTIVATION_SUCCESS_BUYGEMFROM, 9);
		game.flurryLogEvent(999, 1);
		// Code 999 writes no line, so the list holds three entries.
		assertEquals(Arrays.asList("Shop {Gem=5}", "PayMotivation {BuyGemFrom=PlaySlot}",
				"PayMotivation {Success_BuyGemFrom=Other}"), logs("Flurry"));
	}
}
