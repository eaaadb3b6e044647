// Stand-in for the Unity engine's player, which is not rebuilt here: a plain view that records the
// activity hosting it and writes each message sent to a Unity object to the log (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		super(context);
		currentActivity = (Activity) context;
		Log.i("Unity", "player started in " + context.getClass().getSimpleName());
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
	}
}
