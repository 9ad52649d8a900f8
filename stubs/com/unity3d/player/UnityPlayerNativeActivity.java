// Stand-in for Unity's UnityPlayerNativeActivity, which this repository does not rebuild: an Activity
// whose content view is a UnityPlayer, kept in mUnityPlayer for the game's activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
