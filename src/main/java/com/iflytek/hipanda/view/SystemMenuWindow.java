/*
 * Shows a list of exit-timer choices when opened with CHILD_WINDOW_NAME "setTime". A tap starts
 * AppExitTimerService with the matching minute count and closes the window. exit_time_names and
 * exit_time_minutes are read by the same position, so the two arrays must keep the same length and
 * order.
 */
package com.iflytek.hipanda.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.hipanda.service.AppExitTimerService;
import com.iflytek.umeng.UmengActivity;

import me.hipanda.app.R;

/** 系统菜单；"setTime" 为定时退出的时间列表 **/
public class SystemMenuWindow extends UmengActivity implements OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other window name leaves the activity with no content view.
		if ("setTime".equals(getIntent().getStringExtra("CHILD_WINDOW_NAME"))) {
			ListView listView = new ListView(this);
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, getResources()
							.getStringArray(R.array.exit_time_names)));
			listView.setOnItemClickListener(this);
			setContentView(listView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent("com.iflytek.hipanda.service.AppExitTimerService");
		// Limiting the intent to this package makes the implicit service action resolve only
		// within the app.
		intent.setPackage(getPackageName());
		intent.putExtra(AppExitTimerService.MINUTES,
				getResources().getIntArray(R.array.exit_time_minutes)[position]);
		// Starting rather than binding delivers the minutes to onStartCommand, which replaces any
		// running countdown; a value of 0 cancels it.
		startService(intent);
		finish();
	}
}
