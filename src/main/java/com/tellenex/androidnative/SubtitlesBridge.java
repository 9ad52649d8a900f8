/*
 * Parses a subtitle script into timed SubItem entries. Once Start is called with a MediaPlayer, a
 * background thread polls the playback position about every 100 ms and shows the entry whose time
 * window contains it. Text changes are posted to the TextView so they run on the UI thread. Start
 * and Stop pair up around pause and resume. Stop signals the thread and waits for it to end.
 */
package com.tellenex.androidnative;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class SubtitlesBridge 
{
	protected TextView subtitles = null;
	protected MediaPlayer videoPlayer = null; 
	
	protected ArrayList<SubItem> subsTexts = new ArrayList<SubItem>();

	/**
	 * Expects repeating groups of "#show#<seconds>", "#txt#<first line>", further text lines, and
	 * "#hide#<seconds>". An entry is kept only when its hide line is reached. Example: #show#1.5,
	 * #txt#Hi, there, #hide#3 gives text "Hi\nthere" shown from 1.5 to 3.8 s.
	 */
	public SubtitlesBridge(TextView subs, BufferedReader subsData)
	{
		subtitles = subs;
		
		try {
			String curLine;
			while((curLine = subsData.readLine()) != null)
			{
				SubItem curSub = new SubItem();
				//Read show time
				if(curLine.startsWith("#show#"))
				{
					curSub.showTime = Float.parseFloat(curLine.substring("#show#".length()));
				}
				
				//Read text of subtitles
				curLine = subsData.readLine();
				if(curLine == null)
					break;
				
				if(curLine.startsWith("#txt#"))
				{
					curSub.text = curLine.substring("#txt#".length());
					
					while((curLine = subsData.readLine()) != null)
					{
						if(curLine.startsWith("#hide#"))
						{
							// Keep each subtitle on screen a little longer than its hide time
							float workaround = 0.8f; 
							// Example: "#hide#3" stores a hideTime of 3.8 seconds.
							curSub.hideTime = Float.parseFloat(curLine.substring("#hide#".length())) + workaround;
							subsTexts.add(curSub);
							break;
						}
						else
						{
							curSub.text = curSub.text + "\n" + curLine;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	void ShowSub(final String text)
	{
		if(subtitles != null)
		{
			subtitles.post(new Runnable() {
		        @Override
		        public void run() {
		        	subtitles.setText(text);
		        }
		    });
		}
	}
	
	public void HideSubImmediate()
	{
		if(subtitles != null)
		{
			// Sets the text directly rather than posting it, so it must run on the UI thread, as
			// it does from VideoPlayer.onCreate.
			subtitles.setText("");
		}
	}
	
	void HideSub()
	{
		ShowSub("");
	}
	
	public void Start(MediaPlayer player)
	{
		Log.d("Subtitles", "Starting thread.");
		videoPlayer = player;
		// A new thread is made on each start, so the previous one should be stopped first.
		animator = new SubtitlesAnimatorThread();
		animator.start();
	}
	
	public void Stop()
	{
		// Clearing the player also ends a running thread: its next getCurrentPosition call throws
		// and run returns.
		videoPlayer = null;
		
		if(animator == null)
			Log.d("Subtitles", "Thread was not started.");
		else
		{
			try {
				Log.d("Subtitles", "Stopping thread...");
				if(animator.isAlive())
				{
					animator.shouldStop = true;
					// Blocks the caller until the thread wakes from its current sleep of up to 100
					// ms.
					animator.join();
				}
				Log.d("Subtitles", "Thread was stopped");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	SubtitlesAnimatorThread animator = null;
	
	class SubtitlesAnimatorThread extends Thread
	{
		public volatile boolean shouldStop = false;
		
		@Override
		public void run()
		{
			// Index of the entry on screen, so the same text is not posted again on every tick; -1
			// means none.
			int curSub = -1;
			
			while(!shouldStop)
			{
				boolean found = false;
				int curTime = 0;
				try
				{
					curTime = videoPlayer.getCurrentPosition();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				
				for (int i = 0; i < subsTexts.size(); i++) 
				{
					// Milliseconds are turned into seconds, both bounds are exclusive, and the
					// first matching entry in file order wins; at 2000 ms an entry spanning 1.5 to
					// 3.8 matches.
					if(curTime / 1000F > subsTexts.get(i).showTime && curTime / 1000F < subsTexts.get(i).hideTime)
					{
						if(curSub != i)
						{
							ShowSub(subsTexts.get(i).text);
							curSub = i;
						}
						found = true;
						break;
					}
				}
				
				if(!found)
				{
					// Posts empty text on every tick that falls outside all windows.
					HideSub();
				}
				
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	public class SubItem
	{
		public float showTime;
		public float hideTime;
		public String text;
	}
}
