// Stand-in for the Unity engine's UnityPlayer, which the engine itself provides in a real build.
// It holds the running activity and writes each message the game would receive to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "Unity";

	public static Activity currentActivity;

	/**
	 * Unity's real call hands the message to the named GameObject's method in the engine. Here no
	 * game receives it; it is only logged in this format.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
