/*
 * Static helpers that act on UnityPlayer.currentActivity: a progress spinner, rate and message
 * dialogs, locale, screen timeout, API level, total RAM, image sharing and launching the
 * VideoPlayer activity. Every UI action is posted with runOnUiThread, so callers need not be on
 * the UI thread. The spinner depends on the overlay that AGMainGameActivity stores in
 * progressView. Rate dialog presses go back through UnitySendMessage. videoIsPlaying is set here
 * when a video starts and cleared by VideoPlayer.onDestroy.
 */
package com.tellenex.androidnative;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

public class NativeAPI {

	/**
	 * Set by AGMainGameActivity; while it is null, ShowProgressCircle and HideProgressCircle do
	 * nothing.
	 */
	public volatile static RelativeLayout progressView = null;
	/**
	 * Non-null only while a spinner is attached to the overlay, which lets a repeated show call
	 * skip adding a second spinner.
	 */
	volatile static ProgressBar progressCircle = null;

	public static boolean videoIsPlaying = false;

	public static void ShowProgressCircle()
	{
		if(progressView != null){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	            	if(progressCircle == null)
                	{
	                	progressCircle = new ProgressBar(UnityPlayer.currentActivity);
	                	RelativeLayout.LayoutParams relViewParams = new RelativeLayout.LayoutParams(
	                    		ViewGroup.LayoutParams.WRAP_CONTENT,
	                    		ViewGroup.LayoutParams.WRAP_CONTENT);
	                	// CENTER_IN_PARENT takes effect because the parent overlay is a
	                	// RelativeLayout.
	                	relViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	                	progressCircle.setLayoutParams(relViewParams);
	                	progressCircle.setIndeterminate(true);
	                	progressView.addView(progressCircle);
	                	// The overlay has to be made visible again because HideProgressCircle
	                	// leaves it INVISIBLE.
	                	progressView.setVisibility(View.VISIBLE);
	                	progressCircle.setVisibility(View.VISIBLE);
                	}
	            }
			});
		}
	}

	public static void HideProgressCircle()
	{
		if(progressView != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	
	            	if(progressView != null)
                	{
	            		progressView.removeView(progressCircle);
	            		progressCircle = null;
	                	// This hides the whole overlay, including a splash that is still attached
	                	// to it.
	                	progressView.setVisibility(View.INVISIBLE);
                	}
	            }
			});
		}
	}
	
	public static String getCurrentLanguage()
	{
		// Builds a tag such as "en-US" from language "en" and country "US"; with an empty country
		// it returns just "en".
		return Locale.getDefault().getLanguage() + 
				(!Locale.getDefault().getCountry().isEmpty() ? "-" + Locale.getDefault().getCountry() : "");
	}
	
	/**
	 * Each button sends its own label text as the message argument to callback on callbackObject,
	 * so the receiver tells presses apart by label. cancelButton must be non-null; an empty string
	 * leaves out the negative button.
	 */
	public static void showRateDialog(final String title, final String text, final String positiveButton, final String laterButton, final String cancelButton, 
			final String callbackObject, final String callback)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);

                // Setting Dialog Title
                alertDialog.setTitle(title);

                // Setting Dialog Message
                alertDialog.setMessage(text);

                // Setting positive button
                alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        UnityPlayer.UnitySendMessage(callbackObject, callback, positiveButton);
                    }
                });

                // Setting neutral "later" button
                alertDialog.setNeutralButton(laterButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	 UnityPlayer.UnitySendMessage(callbackObject, callback, laterButton);
                    }
                });
                
                if(!cancelButton.isEmpty())
                {
                	// Setting negative button
                	alertDialog.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			UnityPlayer.UnitySendMessage(callbackObject, callback, cancelButton);
                		}
                	});
                }

                // Showing Alert Message
                alertDialog.create().show();
            }
		});
	}
	
	public static void showMessageBox(final String title, final String text, final String button)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);

                // Setting Dialog Title
                alertDialog.setTitle(title);

                // Setting Dialog Message
                alertDialog.setMessage(text);

                // Setting positive button
                alertDialog.setPositiveButton(button, null);
                
                // Showing Alert Message
                alertDialog.create().show();
            }
		});
	}
	
	public static int getScreenOffTimeout()
	{
		// SCREEN_OFF_TIMEOUT is in milliseconds; 0 is returned when the setting is not found.
		return Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}
	
	public static int getAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * The extra keys must match those read in VideoPlayer.RetrieveParameters. An empty or null
	 * subsFile means no subtitles.
	 */
	public static void ShowVideo(final String fileName, final String subsFile, final String skip, final String callback, final float volume)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Intent playerIntent = new Intent(UnityPlayer.currentActivity, VideoPlayer.class);
            	playerIntent.putExtra("FILE", fileName);
            	playerIntent.putExtra("SUBSFILE", subsFile);
            	playerIntent.putExtra("SKIP", skip);
            	playerIntent.putExtra("CALLBACK", callback);
            	playerIntent.putExtra("VOLUME", volume);
            	playerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            	// Set before the activity starts and cleared in VideoPlayer.onDestroy.
            	videoIsPlaying = true;
            	
            	UnityPlayer.currentActivity.startActivity(playerIntent);
            }
    	});
	}
	
	/**
	 * Reads the first line of /proc/meminfo, e.g. "MemTotal:  1843560 kB", and strips the label,
	 * unit and spaces, leaving "1843560" in kB. If reading fails, load stays null and parseInt
	 * throws.
	 */
	public static int getTotalRAM()
	{
		RandomAccessFile reader = null;
	    String load = null;
	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");
	        load = reader.readLine();
	        reader.close();
	        load = load.replace("MemTotal:", "");
	        load = load.replace("kB", "");
	        load = load.replace(" ", "");
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    
		return Integer.parseInt(load); 
	}
	
	public static void ShareImage(final String path, final String title, final String message)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Intent share = new Intent();
            	share.setAction(Intent.ACTION_SEND);
            	share.setType("image/*");
            	share.putExtra(Intent.EXTRA_SUBJECT, title);
            	share.putExtra(Intent.EXTRA_TEXT, message);

            	File file = new File(path);
            	Uri uri = Uri.fromFile(file);
            	// The image stream is attached only when the file exists; otherwise only the
            	// subject and text are shared.
            	if (file.exists())
            		share.putExtra(Intent.EXTRA_STREAM, uri);

            	// The chooser uses the message as its title as well as the shared text.
            	UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, message));
            }
    	});
	}
}
