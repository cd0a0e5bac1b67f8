/*
 * A null-safe emptiness test: true for null or a zero-length string, false for anything else,
 * including whitespace.
 */
package com.iflytek.hipanda.common;

public class Strings {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
