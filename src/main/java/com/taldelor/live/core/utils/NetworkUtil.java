package com.taldelor.live.core.utils;

import android.net.Uri;

import java.net.InetAddress;

public final class NetworkUtil {

	/**
	 * The host of the url, or null when it has none.
	 */
	public static String getDomainFromUrl(String url) {
		// A url without a scheme parses as relative and gives no host, so null.
		return url == null ? null : Uri.parse(url).getHost();
	}

	/**
	 * Resolves the host; null when it is empty or cannot be resolved.
	 */
	public static HostInfo getHostInfo(String host) {
		if (host == null || host.isEmpty()) {
			return null;
		}
		try {
			HostInfo info = new HostInfo();
			// Blocking DNS lookup; do not call it on the main thread.
			info.ip = InetAddress.getByName(host).getHostAddress();
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public static final class HostInfo {
		public String ip;
	}
}
