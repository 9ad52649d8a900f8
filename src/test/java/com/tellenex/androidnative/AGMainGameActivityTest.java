package com.tellenex.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AGMainGameActivityTest {

	@Before
	public void newProcess()
	{
		// NativeAPI's overlay is static: each test starts as a freshly launched process.
		NativeAPI.progressView = null;
		NativeAPI.progressCircle = null;
	}

	@Test
	public void launchPutsOverlayWithSplashOnUnityView()
	{
		AGMainGameActivity activity = Robolectric.buildActivity(AGMainGameActivity.class).setup().get();

		UnityPlayer unityView = (UnityPlayer) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(unityView, NativeAPI.progressView.getParent());
		ImageView splash = (ImageView) NativeAPI.progressView.getChildAt(0);
		assertEquals(Helpers.getDrawableResource(activity, "logo"), splash.getId());
	}
}
