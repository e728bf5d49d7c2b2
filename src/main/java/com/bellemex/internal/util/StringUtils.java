package com.bellemex.internal.util;

public class StringUtils {

	/**
	 * True for null, the empty string and white space only.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
