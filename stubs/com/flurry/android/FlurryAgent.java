// Stand-in for the Flurry analytics service, which can't be had here: writes each event to the log
// (tag "Flurry") instead of sending it.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	public static void onEvent(String event) {
		Log.i("Flurry", event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i("Flurry", event + " " + parameters);
	}
}
