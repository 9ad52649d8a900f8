/*
 * Drives the game activity through create, start, resume and visible, then prints what ended up on
 * screen to standard output; nothing is asserted. print() walks the content view tree depth-first,
 * writing one line per view with its class, id and visibility. The dialog loop then lists each
 * alert that is still showing.
 */
package com.tellenex.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does Android's part of a launch and prints what the screen holds.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch()
	{
		AGMainGameActivity activity = Robolectric.buildActivity(AGMainGameActivity.class).create().start().resume().visible().get();
		// Runs the tasks queued on the main looper so that work posted during the launch has
		// happened before the tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.findViewById(android.R.id.content), "");
		// The shown-dialogs list can also hold dialogs that were shown and later dismissed, so
		// isShowing filters them out.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing() && dialog instanceof AlertDialog)
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	static void print(View view, String indent)
	{
		String id = "";
		if (view.getId() != View.NO_ID)
		{
			try {
				// Ids set in code have no resource entry and throw NotFoundException, so the raw
				// number is printed in their place.
				id = " id=" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = " id=" + view.getId();
			}
		}
		// Any value other than VISIBLE or INVISIBLE prints as gone.
		String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
		System.out.println(indent + view.getClass().getName() + id + " " + visibility);
		if (view instanceof ViewGroup)
		{
			// Each level adds two spaces, so a view two levels below the content frame is printed
			// with four.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
