/*
 * Exercises NativeAPI's static entry points against a freshly launched game activity. @Before
 * calls AGMainGameActivityTest.launch(), so each test starts with the overlay fields reset and an
 * activity running. The rate dialog's callbacks are checked through unityMessages(), which
 * collects the "Unity" log lines that UnitySendMessage writes. The other tests read the resulting
 * views, settings, intents and dialogs through Robolectric shadows, and the locale test restores
 * the JVM default afterwards.
 */
package com.tellenex.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NativeAPITest {

	AGMainGameActivity activity;

	@Before
	public void launch()
	{
		activity = AGMainGameActivityTest.launch();
	}

	/**
	 * Idles the main looper first, so messages posted from click handlers are logged before the
	 * log is read. The messages come back in the order they were logged, and VideoPlayerTest
	 * reuses this helper.
	 */
	static List<String> unityMessages()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void progressCircleIsAddedOnceAndHidingHidesTheOverlay()
	{
		NativeAPI.ShowProgressCircle();
		// The second call must not add another circle: two children means the splash plus one
		// circle.
		NativeAPI.ShowProgressCircle();

		assertEquals(2, NativeAPI.progressView.getChildCount());
		ProgressBar circle = (ProgressBar) NativeAPI.progressView.getChildAt(1);
		assertTrue(circle.isIndeterminate());
		// getRules() is indexed by verb, and a value of TRUE at CENTER_IN_PARENT means the circle
		// is centred in the overlay.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) circle.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertEquals(View.VISIBLE, NativeAPI.progressView.getVisibility());

		// Hiding removes the circle and makes the whole overlay invisible, splash included; the
		// one remaining child is the splash.
		NativeAPI.HideProgressCircle();
		assertEquals(1, NativeAPI.progressView.getChildCount());
		assertEquals(View.INVISIBLE, NativeAPI.progressView.getVisibility());

		NativeAPI.ShowProgressCircle();
		assertEquals(View.VISIBLE, NativeAPI.progressView.getVisibility());
	}

	@Test
	public void currentLanguageHasCountryOnlyWhenTheLocaleHasOne()
	{
		// Locale.setDefault changes the whole JVM, so the finally block puts the old value back
		// before other tests run.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// A locale with a country gives language, hyphen, country; a language-only locale
			// gives the bare language.
			assertEquals("en-US", NativeAPI.getCurrentLanguage());
			Locale.setDefault(new Locale("en"));
			assertEquals("en", NativeAPI.getCurrentLanguage());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void rateDialogButtonsSendTheirLabels()
	{
		// The arguments are the title, the message, the three button labels, then the object and
		// method that receive the reply. Each button sends its own label as the message.
		NativeAPI.showRateDialog("Rate us", "Like it?", "Yes", "Later", "No", "Store", "OnRate");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(dialog).getTitle());
		assertEquals("Like it?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The messages come in click order: positive, neutral, then negative.
		assertEquals(List.of("UnitySendMessage(Store, OnRate, Yes)", "UnitySendMessage(Store, OnRate, Later)",
				"UnitySendMessage(Store, OnRate, No)"), unityMessages());
	}

	@Test
	public void rateDialogWithEmptyCancelHasNoNegativeButton()
	{
		// An empty cancel label leaves the negative button GONE while the neutral button stays
		// visible.
		NativeAPI.showRateDialog("Rate us", "Like it?", "Yes", "Later", "", "Store", "OnRate");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void messageBoxShowsTitleTextAndButton()
	{
		NativeAPI.showMessageBox("Saved", "Your game was saved.", "Fine");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saved", shadowOf(dialog).getTitle());
		assertEquals("Your game was saved.", shadowOf(dialog).getMessage());
		assertEquals("Fine", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void screenOffTimeoutIsTheSettingOrZero()
	{
		// With no timeout stored in the system settings, the value is 0.
		assertEquals(0, NativeAPI.getScreenOffTimeout());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		assertEquals(60000, NativeAPI.getScreenOffTimeout());
	}

	@Test
	public void apiLevelIsTheRunningSdk()
	{
		// The expected value follows the SDK level Robolectric runs this test with.
		assertEquals(35, NativeAPI.getAPILevel());
	}

	@Test
	public void totalRamIsMemTotalInKB() throws Exception
	{
		// Reads the host's /proc/meminfo, so the test throws on hosts without that file; the
		// MemTotal figure, in kB, must equal getTotalRAM().
		Matcher memTotal = Pattern.compile("MemTotal:\\s*(\\d+) kB").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
		assertTrue(memTotal.find());
		assertEquals(Integer.parseInt(memTotal.group(1)), NativeAPI.getTotalRAM());
	}

	@Test
	public void shareImageAttachesTheFileOnlyWhenItExists() throws Exception
	{
		// The temp file exists, so the first share must attach it as a stream.
		File image = File.createTempFile("shot", ".png");
		image.deleteOnExit();

		NativeAPI.ShareImage(image.getPath(), "My score", "Look at this");
		// getNextStartedActivity pops the intent, so the later call sees the second share, not
		// this one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Look at this", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// For a path with no file, the subject and text are still sent but EXTRA_STREAM is left
		// out.
		NativeAPI.ShareImage(new File(image.getParent(), "missing.png").getPath(), "My score", "Look at this");
		share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
	}
}
