package com.xs.bullsimulator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings, kept in SharedPreferences so they outlast a restart.
 */
public class DoodlePreference {
	private final SharedPreferences preferences;

	public DoodlePreference(Context context) {
		preferences = context.getSharedPreferences("doodle", Context.MODE_PRIVATE);
	}

	public void SetAdsFree(boolean adsFree) {
		preferences.edit().putBoolean("adsFree", adsFree).commit();
	}

	public boolean isAdsFree() {
		return preferences.getBoolean("adsFree", false);
	}
}
