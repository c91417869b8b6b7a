/*
 * A single null-or-empty check on strings; a string of spaces counts as not empty.
 */
package com.dalvalix.itframework.utils;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
