/*
 * Records the setTime analytics event through MobclickAgent.
 */
package com.iflytek.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengEventHelper {

	public static void onSetTimeClick(Context context) {
		MobclickAgent.onEvent(context, "setTime");
	}
}
