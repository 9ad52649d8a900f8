/*
 * Puts a full-screen overlay over the Unity player the first time the activity is created, with an
 * optional logo splash inside it. The overlay is stored in NativeAPI.progressView so that
 * NativeAPI can later draw its progress spinner into the same layer. After setup, the total RAM
 * reported by NativeAPI is compared with a threshold, and a warning dialog is shown when it is too
 * low. hideSplash removes the logo from the shared overlay on the UI thread, but only if this
 * instance built it.
 */
package com.tellenex.androidnative;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AGMainGameActivity extends UnityPlayerNativeActivity {

	/**
	 * Holds the logo view so hideSplash can remove it; stays null when there is no "logo" drawable
	 * or when the overlay already existed.
	 */
	View splash = null;
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The overlay is static and shared, so a recreated activity reuses it and builds no new
        // splash; splash then stays null and hideSplash does nothing.
        if(NativeAPI.progressView == null)
        {
        	RelativeLayout progressLayout = new RelativeLayout(this);
            ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            progressLayout.setLayoutParams(progressParams);
            // Added to the Unity player view, so it is drawn on top of the game surface.
            mUnityPlayer.addView(progressLayout);
            progressLayout.setVisibility(View.VISIBLE);
            
            splash = createSplash();
            
            if(splash != null)
            {
            	progressLayout.addView(splash);
            }
            
            NativeAPI.progressView = progressLayout;
        }
        
        checkRAM();
    }
    
    protected void checkRAM()
    {
    	// Kilobytes, the same unit that getTotalRAM returns from the MemTotal line.
    	final long MIN_RAM_KB = 300000;
    	
    	int memSize = NativeAPI.getTotalRAM();

    	if(memSize < MIN_RAM_KB)
    	{
            final AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            String appName = getString(Helpers.getStringResource(this, "app_name"));
            alertDlg.setTitle(appName);
            String msg = getString(Helpers.getStringResource(this, "memory_warning"));
            // The "{0}" placeholder in the memory_warning string is filled with the app name,
            // which is also used as the dialog title.
            msg = msg.replace("{0}", appName);
            alertDlg.setMessage(msg);
            alertDlg.setPositiveButton("OK", null);
            alertDlg.create().show();
    	}
    }
    
    public void hideSplash()
    {
    	if(NativeAPI.progressView != null && splash != null)
    	{
    		// View changes must run on the UI thread; splash is cleared after removal so a later
    		// call finds nothing to remove.
    		this.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	splash.setVisibility(View.INVISIBLE);
		        	NativeAPI.progressView.removeView(splash);
		        	splash = null;
		        }
		    });
    	}
    }
    
    protected View createSplash()
    {
    	View result = null;
    	int logoID = Helpers.getDrawableResource(getApplicationContext(), "logo");
    	
    	// A zero id means no "logo" drawable was found, so no splash is built and null is
    	// returned.
    	if(logoID != 0)
    	{
	    	ImageView iv = new ImageView(this);
	    	iv.setImageResource(logoID);
	    	iv.setId(Helpers.getDrawableResource(getApplicationContext(), "logo"));
	    	// CENTER_CROP fills the whole overlay and crops whatever part of the image overflows.
	    	iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	ViewGroup.LayoutParams relViewParams = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
	    	iv.setLayoutParams(relViewParams);
	    	
	    	result = iv;
    	}
    	
    	return result;
    }
}
