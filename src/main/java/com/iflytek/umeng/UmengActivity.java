package com.iflytek.umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/** 向友盟报告每个页面的显示和离开 **/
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
