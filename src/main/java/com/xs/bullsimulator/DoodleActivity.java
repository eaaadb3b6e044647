package com.xs.bullsimulator;

import android.app.Activity;
import android.os.Bundle;

import com.doodlemobile.gamecenter.Platform;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Hosts the Unity player, starts the ad and billing platform, keeps the preferences, sells the
 * goods and asks a time server whether the game is online.
 */
public class DoodleActivity extends Activity {
	/**
	 * The server whose Date header gives the online time. A run or a test may point it elsewhere.
	 */
	public static String timeServer = "http://www.google.com";

	/**
	 * The goods on sale, by id: the sku and the amount each adds.
	 */
	static final String[] GOODS_SKU = { "gem_20", "gem_100", "gem_220", "gem_480", "gem_1000", "gem_2200",
			"limited_time" };
	static final int[] GOODS_INCREMENT = { 20, 100, 220, 480, 1000, 2200, 1 };

	DoodlePreference doodlePref;
	volatile boolean isOnline;
	volatile long onlineTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer unityPlayer = new UnityPlayer(this);
		setContentView(unityPlayer);
		unityPlayer.requestFocus();
		Platform.onCreate(this);
		doodlePref = new DoodlePreference(this);
		new Thread("OnlineCheck") {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(timeServer).openConnection();
					// Throws when nothing answers; getDate alone would give 0 instead.
					connection.getResponseCode();
					onlineTime = connection.getDate();
					isOnline = true;
					connection.disconnect();
				} catch (IOException e) {
					isOnline = false;
				}
			}
		}.start();
	}

	public void purchase(int id) {
		Platform.purchase(new BillingGoods(id, GOODS_SKU[id], GOODS_INCREMENT[id], this));
	}
}
