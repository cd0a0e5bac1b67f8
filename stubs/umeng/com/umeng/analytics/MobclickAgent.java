package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK (stubs/umeng, see README): analytics can't run here, so it only
 * logs what it is told under the tag "MobclickAgent".
 */
public class MobclickAgent {

	/**
	 * Only logs, whereas Umeng's SDK records the session and events for reporting.
	 */
	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "onEvent " + eventId);
	}
}
