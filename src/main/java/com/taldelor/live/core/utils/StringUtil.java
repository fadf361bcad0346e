/*
 * Converts between strings and UTF-8 bytes with null read as empty, and builds an MD5 hex digest
 * on top of that conversion.
 */
package com.taldelor.live.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5Str(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(getBytes(text));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask maps each byte to 0..255, so -1 prints as ff, and %02x pads 0x0a to 0a,
				// giving 32 characters for the 16-byte digest.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String escapeNull(String text) {
		return text == null ? "" : text;
	}

	public static byte[] getBytes(String text) {
		return escapeNull(text).getBytes(UTF8);
	}

	public static String getString(byte[] data) {
		return data == null ? "" : new String(data, UTF8);
	}
}
