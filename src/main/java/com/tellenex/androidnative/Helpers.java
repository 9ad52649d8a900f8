package com.tellenex.androidnative;

import android.content.Context;

/**
 * Looks resources up by name in the context's package. Each method gives 0 when there is none.
 */
public class Helpers {

	public static int getStringResource(Context context, String name)
	{
		return getResource(context, name, "string");
	}

	public static int getDrawableResource(Context context, String name)
	{
		return getResource(context, name, "drawable");
	}

	public static int getLayoutResource(Context context, String name)
	{
		return getResource(context, name, "layout");
	}

	public static int getIdResource(Context context, String name)
	{
		return getResource(context, name, "id");
	}

	static int getResource(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
