/*
 * Logs debug messages under one tag, and debug() logs without checking DEBUG.
 */
package br.com.pellelio.flexpag.utils;

import android.util.Log;

public class UtilDebug {
	public static final boolean DEBUG = false;
	public static final String TAG = "FlexPag-Debug";
	
	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
