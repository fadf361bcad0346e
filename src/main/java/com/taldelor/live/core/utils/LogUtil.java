package com.taldelor.live.core.utils;

import android.util.Log;

/**
 * Log helper for the publisher classes: info is written only while debug logging is on, warnings
 * and errors always.
 */
public final class LogUtil {
	/**
	 * Static, so one switch covers the whole process; info stays silent until enableLog(true).
	 */
	private static boolean enabled = false;

	public static void enableLog(boolean enable) {
		enabled = enable;
	}

	public static void info(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
