package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The download cache settings, read from the app's default shared preferences by load(). They
 * are static so that the cache tasks can read them without a Context. Caching is on by default.
 */
public final class CachePreferences {
	public static final String KEY_CACHE_ENABLED = "com.sampledev.rokya_chamila.CACHE_ENABLED";
	public static final String KEY_WIFI_ONLY = "com.sampledev.rokya_chamila.WIFI_ONLY";

	private static boolean cacheEnabled = true;
	private static boolean wifiOnly = false;
	private static String cacheDirectory = "";

	private CachePreferences() {
	}

	/**
	 * Reads the settings and places the cache directory in the app's cache folder.
	 */
	public static void load(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		cacheEnabled = prefs.getBoolean(KEY_CACHE_ENABLED, true);
		wifiOnly = prefs.getBoolean(KEY_WIFI_ONLY, false);
		cacheDirectory = new File(context.getCacheDir(), "audio").getAbsolutePath();
	}

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * When true, the cache tasks issue again the downloads left QUEUED for items that are not
	 * complete on the device.
	 */
	public static boolean isWifiOnly() {
		return wifiOnly;
	}

	/**
	 * Empty until load() has run.
	 */
	public static String getCacheDirectory() {
		return cacheDirectory;
	}
}
