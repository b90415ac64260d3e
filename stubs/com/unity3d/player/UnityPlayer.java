// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps the
// current activity and, in place of passing a message to a game object, logs one line under the
// tag "Unity": "gameObject.method(message)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
