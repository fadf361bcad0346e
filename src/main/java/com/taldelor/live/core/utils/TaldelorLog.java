/*
 * Wraps Android logging under one fixed tag and prefixes each message with the caller's tag.
 * Debug, info and f output depend on a static switch set by init, while warnings and errors are
 * always written. It also logs the elapsed milliseconds between startMethod and endMethod.
 */
package com.taldelor.live.core.utils;

import android.text.TextUtils;
import android.util.Log;

public final class TaldelorLog {
	private static boolean enabled = false;
	private static final String TAG = "TaldelorLiveSDK";

	private static String formatMessage(String tag,String message) {
		// An empty tag leaves the message bare; otherwise the message becomes [tag], a tab, and
		// then the text.
		return TextUtils.isEmpty(tag) ? message : "[" + tag + "]\t" +message;
	}

	public static void d(String tag,String message) {
		if(enabled) {
			Log.d(TAG, formatMessage(tag,message));
		}
	}
	public static void f(String tag,String message) {
		if(enabled) {
			// The message is formatted twice, so it reads with the fixed tag in brackets, then the
			// caller's tag, before the text.
			d(TAG,formatMessage(tag,message));
		}
	}

	public static void i(String tag,String message) {
		if(enabled) {
			Log.i(TAG, formatMessage(tag,message));
		}
	}

	public static void w(String tag,String message) {
		Log.w(TAG, formatMessage(tag,message));
	}

	public static void e(String tag,String message) {
		Log.e(TAG, formatMessage(tag,message));
	}

    public static void init(boolean enable) {
		enabled = enable;
        // The same switch is passed on to LogUtil.
        LogUtil.enableLog(enabled);
	}

	/**
	 * Shared by all callers, so overlapping measurements overwrite each other's start time.
	 */
	private static long startTime;
	public static void startMethod() {
		startTime = System.currentTimeMillis();
	}

	public static void endMethod() {
		long endTime = System.currentTimeMillis();
		Log.e("taldelor","" + (endTime - startTime));
	}

}
