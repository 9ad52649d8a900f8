// Stand-in for Unity's UnityPlayer, which this repository does not rebuild: the game's view, here an
// empty FrameLayout. With no engine to deliver to, UnitySendMessage writes its message to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", "UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}
}
