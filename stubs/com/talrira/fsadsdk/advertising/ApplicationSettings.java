package com.talrira.fsadsdk.advertising;

import android.content.Context;

/**
 * Stand-in for the ad SDK's ApplicationSettings, which no registry serves: the settings
 * that the ad server would send, read as ints under their names from the
 * "ApplicationSettings" SharedPreferences.
 */
public class ApplicationSettings {
	private static final String PREFS_NAME = "ApplicationSettings";

	public static boolean hasValue(Context context, String name) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(name);
	}

	public static int getValueInt(Context context, String name, int defaultValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(name, defaultValue);
	}
}
