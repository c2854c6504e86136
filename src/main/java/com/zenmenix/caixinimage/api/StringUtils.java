package com.zenmenix.caixinimage.api;

/**
 * String helpers.
 */
public class StringUtils {

	/** true for null or "" */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}
}
