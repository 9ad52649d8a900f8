/*
 * Checks what launching the game activity does under Robolectric. launch() builds a fresh activity
 * after clearing NativeAPI's static overlay fields, and each test then inspects the overlay that
 * NativeAPI holds. The overlay must sit on the UnityPlayer view and start with one splash image,
 * which hideSplash removes. A low-memory alert must appear at launch only when the reported total
 * RAM is under 300000 kB. The other test classes reuse launch() so that they start from the same
 * state.
 */
package com.tellenex.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AGMainGameActivityTest {

	static AGMainGameActivity launch()
	{
		// NativeAPI's overlay is static: each launch starts as a new process would.
		NativeAPI.progressView = null;
		NativeAPI.progressCircle = null;
		// setup() runs create, start, resume and visible, so the overlay and any launch dialog
		// exist by the time this returns.
		return Robolectric.buildActivity(AGMainGameActivity.class).setup().get();
	}

	@Test
	public void launchPutsOverlayWithSplashOnUnityView()
	{
		AGMainGameActivity activity = launch();

		// The first child of the content frame is the view set as content, which the overlay must
		// be attached to.
		UnityPlayer unityView = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(unityView, NativeAPI.progressView.getParent());
		ImageView splash = (ImageView) NativeAPI.progressView.getChildAt(0);
		assertEquals(Helpers.getDrawableResource(activity, "logo"), splash.getId());
	}

	@Test
	public void hideSplashTakesTheSplashOffTheOverlay()
	{
		AGMainGameActivity activity = launch();
		assertEquals(1, NativeAPI.progressView.getChildCount());

		activity.hideSplash();

		assertEquals(0, NativeAPI.progressView.getChildCount());
	}

	@Test
	public void lowMemoryWarningOnlyBelow300000kB()
	{
		// CALLS_REAL_METHODS keeps the rest of NativeAPI real and stubs only getTotalRAM: the
		// first call returns 299999 and every later call returns 300000.
		try (MockedStatic<NativeAPI> api = mockStatic(NativeAPI.class, CALLS_REAL_METHODS)) {
			api.when(NativeAPI::getTotalRAM).thenReturn(299999, 300000);

			launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Game", shadowOf(dialog).getTitle());
			assertEquals("This device has little memory. Game may run slowly or close.", shadowOf(dialog).getMessage());
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

			// The second launch sees 300000, which is not below the limit, so the shown-dialog
			// count stays at the one from the first launch.
			launch();
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
	}
}
