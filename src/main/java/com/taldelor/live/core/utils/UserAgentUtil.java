package com.taldelor.live.core.utils;

import android.os.Build;

/**
 * Built once at class load; device release and model do not change while running.
 */
public final class UserAgentUtil {
	/**
	 * Sent with every API request.
	 */
	public static final String USER_AGENT = "TaldelorLiveSDK (Android " + Build.VERSION.RELEASE + "; "
			+ Build.MODEL + ")";
}
