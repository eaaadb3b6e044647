package com.xs.bullsimulator;

import android.util.Log;

public class LogUtils {
	/**
	 * Writes the line to the Android log in debug builds only.
	 */
	public static void out(String message) {
		if (BuildConfig.DEBUG)
			Log.d("LogUtils", message);
	}
}
