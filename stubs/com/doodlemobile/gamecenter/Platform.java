// Stand-in for the ad, more-games and billing platform, which is not rebuilt here. It shows no ads:
// it keeps whether the small full-screen ad is up and writes each request to the log (tag "Platform").
// Purchases answer unpaid unless a test calls setPaying(true).
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.billing.Goods;

public class Platform {
	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenSmallShowing;
	private static boolean paying;

	public static void onCreate(Activity host) {
		activity = host;
		fullScreenSmallShowing = false;
		paying = false;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					Log.i("Platform", "more games");
					break;
				case 5:
					Log.i("Platform", "show feature view in " + msg.obj);
					break;
				case 6:
					Log.i("Platform", "hide feature view");
					break;
				case 9:
				case 17:
					fullScreenSmallShowing = true;
					Log.i("Platform", "show full screen small" + (msg.what == 17 ? " exit" : ""));
					break;
				case 16:
					fullScreenSmallShowing = false;
					Log.i("Platform", "hide full screen small");
					break;
				}
			}
		};
		Log.i("Platform", "started");
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity caller) {
		return handler;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmallShowing;
	}

	public static boolean isFullScreenSmallIsReady() {
		return activity != null;
	}

	public static void setPaying(boolean pays) {
		paying = pays;
	}

	public static void purchase(Goods goods) {
		Log.i("Platform", "purchase " + goods.sku + (paying ? " paid" : " unpaid"));
		if (paying)
			goods.onPurchaseSuccess();
	}
}
