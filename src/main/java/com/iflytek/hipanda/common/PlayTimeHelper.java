/*
 * Formats milliseconds as zero-padded minutes and seconds and drops any remainder under a second,
 * so 200000 gives "03:20".
 */
package com.iflytek.hipanda.common;

public class PlayTimeHelper {

	/** 毫秒转为 mm:ss **/
	public static String getTime(int ms) {
		int seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
