/*
 * Plays videos through the VideoPlayer activity using Robolectric's media player, with every
 * source lasting 10000 ms. showVideo launches the game, asks NativeAPI for a video and builds
 * VideoPlayer from the intent the game started. It then calls surfaceCreated itself, because no
 * real surface ever appears. play() advances the main looper's clock so that playback can reach
 * its end. The tests check the reported outcome in the "Unity" log, NativeAPI.videoIsPlaying, the
 * volume, pause and resume, surface recreation, and how SubtitlesBridge parses and times its text.
 */
package com.tellenex.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@Before
	public void tenSecondVideos()
	{
		// Stands in for the device's decoder: every video lasts ten seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** The game asks for the video; the window system then creates the player's surface. */
	static ActivityController<VideoPlayer> showVideo(String subsFile)
	{
		return showVideo(subsFile, 0.9f);
	}

	static ActivityController<VideoPlayer> showVideo(String subsFile, float volume)
	{
		AGMainGameActivity game = AGMainGameActivityTest.launch();
		NativeAPI.ShowVideo("video.mp4", subsFile, "Skip", "Intro", volume);
		// This intent carries the arguments that NativeAPI passed on to VideoPlayer.
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		// Playback starts only once the surface exists, so the test delivers surfaceCreated after
		// setup().
		controller.get().surfaceCreated(holder(controller.get()));
		return controller;
	}

	static SurfaceHolder holder(VideoPlayer player)
	{
		return ((SurfaceView) player.findViewById(Helpers.getIdResource(player, "videoSurface"))).getHolder();
	}

	static void play(long millis)
	{
		// idleFor moves the paused main looper's clock forward and runs the tasks that fall due,
		// including the media player's completion once 10000 ms have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void videoPlaysToItsEndAndReportsSolved()
	{
		ActivityController<VideoPlayer> controller = showVideo(null);
		VideoPlayer video = controller.get();

		assertTrue(NativeAPI.videoIsPlaying);
		assertTrue(video.player.isPlaying());
		// With the default request of 0.9, the player's left volume is expected to be 0.5; a
		// request of 1 gives 1 on both channels.
		assertEquals(0.5f, shadowOf(video.player).getLeftVolume(), 0.0001f);
		assertEquals("Skip", ((Button) video.findViewById(Helpers.getIdResource(video, "buttonSkip"))).getText().toString());
		// Without a subtitles file, no bridge is made and the subtitle text stays empty.
		assertNull(video.subsBridge);
		assertEquals("", ((TextView) video.findViewById(Helpers.getIdResource(video, "subtitles"))).getText().toString());

		// 10500 ms is past the 10000 ms length, so completion fires, "solved" is sent and the
		// activity finishes; videoIsPlaying is checked only after destroy.
		play(10500);
		assertEquals(List.of("UnitySendMessage(Intro, OnFinished, solved)"), NativeAPITest.unityMessages());
		assertTrue(video.isFinishing());
		controller.destroy();
		assertFalse(NativeAPI.videoIsPlaying);
	}

	@Test
	public void fullVolumePlaysAtFullVolume()
	{
		VideoPlayer video = showVideo(null, 1f).get();
		assertEquals(1f, shadowOf(video.player).getLeftVolume(), 0.0001f);
		assertEquals(1f, shadowOf(video.player).getRightVolume(), 0.0001f);
	}

	@Test
	public void skipButtonAndBackEachReportSkipedOnce()
	{
		VideoPlayer video = showVideo(null).get();
		video.findViewById(Helpers.getIdResource(video, "buttonSkip")).performClick();
		// A second video is closed with Back; after both run past their end, only the two "skiped"
		// messages are logged, with no "solved".
		showVideo(null).get().onBackPressed();

		play(10500);
		assertEquals(List.of("UnitySendMessage(Intro, OnFinished, skiped)", "UnitySendMessage(Intro, OnFinished, skiped)"),
				NativeAPITest.unityMessages());
	}

	@Test
	public void pauseThenResumeRestartsPlayback()
	{
		ActivityController<VideoPlayer> controller = showVideo(null);

		controller.pause();
		assertFalse(controller.get().player.isPlaying());
		controller.resume();
		assertTrue(controller.get().player.isPlaying());
	}

	@Test
	public void recreatedSurfaceResumesAtSavedPosition()
	{
		VideoPlayer video = showVideo(null).get();
		play(2000);

		// Destroying the surface must release the player; recreating it after 2000 ms of play must
		// resume at 2000.
		video.surfaceDestroyed(holder(video));
		assertNull(video.player);
		video.surfaceCreated(holder(video));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(video.player.isPlaying());
		assertEquals(2000, video.player.getCurrentPosition());
	}

	@Test
	public void subtitlesShowInsideTheirSpanOnly() throws Exception
	{
		VideoPlayer video = showVideo("subs.txt").get();
		TextView subtitles = video.findViewById(Helpers.getIdResource(video, "subtitles"));

		play(1500);
		// "Hello" must be on screen at 1500 ms and gone by 3500 ms.
		assertEquals("Hello", waitForText(subtitles, "Hello"));
		play(2000);
		assertEquals("", waitForText(subtitles, ""));
		video.onBackPressed();
	}

	/** The subtitles thread polls every 100 ms and posts its text to the main looper. */
	static String waitForText(TextView view, String expected) throws InterruptedException
	{
		// Up to 100 tries of 20 ms, about two seconds of real time, because the subtitles thread
		// runs on the wall clock rather than the looper's. The text is returned even if it never
		// matched, so the assertion shows what was on screen.
		for (int i = 0; i < 100 && !expected.equals(view.getText().toString()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getText().toString();
	}

	@Test
	public void subtitlesKeepOnlyBlocksThatReachHide()
	{
		// Text lines join with a newline until the hide line, and the second block, which never
		// reaches a hide line, is dropped. The hide time is expected to be 5, where the hide line
		// says 4.2 and the next show line says 5.
		SubtitlesBridge bridge = new SubtitlesBridge(null, new BufferedReader(new StringReader(
				"#show#1\n#txt#First line\nSecond line\n#hide#4.2\n#show#5\n#txt#Never hidden\n")));

		assertEquals(1, bridge.subsTexts.size());
		assertEquals("First line\nSecond line", bridge.subsTexts.get(0).text);
		assertEquals(1f, bridge.subsTexts.get(0).showTime, 0.0001f);
		assertEquals(5f, bridge.subsTexts.get(0).hideTime, 0.0001f);
	}
}
