package com.xs.bullsimulator;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher does, then plays Unity's part: a few of the calls its scripts
 * make, with what the stand-ins log printed. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		HttpServer timeServer = BullSimulatorActivityTest.startLocalTimeServer();

		BullSimulatorActivity game = Robolectric.buildActivity(BullSimulatorActivity.class).setup().get();
		game.internalShowFeatureView();
		game.internalShowFullScreenSmall();
		game.internalMoreGames();
		game.internalBilling(3);
		game.flurryLogEvent(BullSimulatorActivity.LEVEL_VICTORY, 12);
		game.internalSetNotification(3, 0, 60, "Bull Simulator", "Your bull is hungry!");
		BullSimulatorActivityTest.idle();
		BullSimulatorActivityTest.awaitOnlineCheck();
		System.out.println("online: " + game.internalIsOnline() + ", time: " + game.internalOnlineTime()
				+ ", ads free: " + game.internalIsAdsFree());
		timeServer.stop(0);
	}
}
