/*
 * Base activity that reports each resume and pause to MobclickAgent for session analytics.
 * Subclasses that override these methods must still call super.
 */
package com.iflytek.umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class UmengActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
