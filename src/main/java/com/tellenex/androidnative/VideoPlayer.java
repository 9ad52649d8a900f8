/*
 * Full-screen activity that plays a video from the app's assets on a SurfaceView, with optional
 * subtitles and a skip button. It reports to Unity by sending "OnFinished" with "solved" after
 * natural completion or "skiped" after a skip or back press. Parameters come from the extras set
 * by NativeAPI.ShowVideo. Playback starts only once the surface exists. When the surface is
 * destroyed, the position is saved and the player released, so the next surfaceCreated builds a
 * new player and seeks back.
 */
package com.tellenex.androidnative;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback
{
	String fileName;
	String subsFileName;
	String skipText;
	String callbackObjectName;
	float volume;
	
	SubtitlesBridge subsBridge = null;
	
	MediaPlayer player;
	/**
	 * Stays true unless playback is ended by the skip button or back press.
	 */
	boolean wasCompleted = true;
	/**
	 * Saved in surfaceDestroyed and used to seek a newly built player back to where it stopped.
	 */
	volatile int curPosition = 0;
	AssetFileDescriptor fd = null;
	boolean paused = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		super.onCreate(savedInstanceState);
		Log.d("VIDEO", "Create");
		setContentView(Helpers.getLayoutResource(getApplicationContext(), "videoplayer"));
		
		RetrieveParameters(getIntent());
		
		SurfaceView surface = findViewById(Helpers.getIdResource(getApplicationContext(), "videoSurface"));
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		Button skip = this.findViewById(Helpers.getIdResource(getApplicationContext(), "buttonSkip"));
		skip.setText(skipText);
		skip.setOnClickListener(new OnClickListener() {
			public void onClick(View view) { 
				Complete(true);
			}
		});
		
		TextView subs = this.findViewById(Helpers.getIdResource(getApplicationContext(), "subtitles"));
		
		CreateSubtitlesBridge(subs);
	}
	
	void CreateSubtitlesBridge(TextView subs)
	{
		subs.setText("");
		
		if(subsFileName != null && !subsFileName.isEmpty())
		{
			AssetManager mgr = getResources().getAssets();
			
			try
			{
				InputStream stream = mgr.open(subsFileName);
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader buff = new BufferedReader(reader);
				
				subsBridge = new SubtitlesBridge(subs, buff);
				
				// The constructor reads the whole file, so the readers can be closed right away.
				buff.close();
				reader.close();
				stream.close();
				
				subsBridge.HideSubImmediate();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	void RetrieveParameters(Intent data)
	{
		// Assumes the activity was launched with extras, as ShowVideo does.
		fileName = data.getExtras().getString("FILE");
		subsFileName = data.getExtras().getString("SUBSFILE");
		skipText = data.getExtras().getString("SKIP");
		callbackObjectName = data.getExtras().getString("CALLBACK");
		volume = data.getExtras().getFloat("VOLUME");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d("VIDEO", "surfaceCreated");
		playVideo(holder);
	}
	
	protected void playVideo(SurfaceHolder holder)
	{
		try {
			// Only one player exists at a time; CleanUp sets it back to null so a recreated
			// surface builds a fresh one.
			if(player == null)
			{
				player = new MediaPlayer();
				
				AssetManager mgr = getResources().getAssets();
				
				player.setDisplay(holder);
				fd = mgr.openFd(fileName);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				
				// Map the linear volume onto a logarithmic scale; the top hundredth is full volume
				float playerVolume =  (float)(1 - (Math.log(Math.max(1, 100 - volume * 100)) / Math.log(100)));
				Log.d("VIDEO", "Volume: " + String.valueOf(playerVolume));
				player.setVolume(playerVolume, playerVolume);
				player.setScreenOnWhilePlaying(true);
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d("VIDEO", "OnComplete");
						Complete(false);
					}
				});
				// prepare blocks until the media is ready; the seek happens after start so a
				// resumed video continues from curPosition.
				player.prepare();
				player.start();
				
				if(curPosition != 0)
				{
					player.seekTo(curPosition);
				}
				
				if(subsBridge != null)
				{
					subsBridge.Start(player);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		Complete(true);
	}
	
	@Override
	protected void onPause()
	{
		Log.d("VIDEO", "PAUSE");
		
		// Subtitles are stopped together with the player so the thread does not keep polling while
		// paused.
		if(player != null && player.isPlaying())
		{
			if(subsBridge != null)
			{
				subsBridge.Stop();
			}
			player.pause();
		}
		paused = true;
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Log.d("VIDEO", "RESUME");
		
		super.onResume();
		
		// The player and subtitle thread are restarted only after a pause, and only if the player
		// was not released meanwhile.
		if(paused)
		{
			if(player != null)
			{
				player.start();
				if(subsBridge != null)
				{
					subsBridge.Start(player);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		CleanUp();
		
		// Cleared here, the only place this activity resets it.
		NativeAPI.videoIsPlaying = false;
		
		super.onDestroy();
	}
	
	void CleanUp()
	{
		if(fd != null)
		{
			try {
				fd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			fd = null;
		}
		
		if(player != null)
		{
			player.release();
			player = null;
		}
	}
	
	void Complete(boolean stop)
	{
		// The subtitle thread is stopped before CleanUp releases the player it polls.
		if(subsBridge != null)
		{
			subsBridge.Stop();
			subsBridge = null;
		}
		
		if(stop)
		{
			if(player != null)
				player.stop();
			wasCompleted = false;
		}
		
		CleanUp();
		
		this.finish();
		
		// Turns off the exit animation, matching the no-animation flag used at launch.
		this.overridePendingTransition(0, 0);
		
		UnityPlayer.UnitySendMessage(callbackObjectName, "OnFinished", wasCompleted ? "solved" : "skiped");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("VIDEO", "surfaceDestroyed");
		if(player != null)
		{
			// The position is read before CleanUp releases the player.
			curPosition = player.getCurrentPosition();
			CleanUp();
		}
	}
}
