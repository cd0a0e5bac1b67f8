/*
 * Runs a sleep-timer countdown with a handler on the main looper. A start carrying a minute count
 * resets secondsLeft and ticks once a second, broadcasting the seconds left each time. At zero it
 * broadcasts the pause action that MusicService listens for and stops itself. isStopped lets bound
 * clients see whether a countdown is running.
 */
package com.iflytek.hipanda.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/** 定时退出：倒计时结束时暂停音乐 **/
public class AppExitTimerService extends Service {

	public static final String MINUTES = "minutes";

	private final Handler handler = new Handler();
	private int secondsLeft;
	private boolean stopped = true;

	/**
	 * The first tick fires immediately with the full count, and later ticks come once a second
	 * after each decrement. For 10 minutes it broadcasts 600, then 599 a second later, down to 0
	 * about 600 s in.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Intent left = new Intent("com.iflytek.hipanda.service.AppExitTimerReceiver");
			left.putExtra("com.iflytek.hipanda.service.AppExitTimerReceiver", secondsLeft);
			sendBroadcast(left);
			if (secondsLeft == 0) {
				stopped = true;
				sendBroadcast(new Intent("com.iflytek.MusicPause"));
				stopSelf();
			} else {
				secondsLeft--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	/** 分钟数为 0 时取消；没有分钟数的启动不改变什么 **/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(MINUTES)) {
			// Removing the pending tick first keeps a restart from running two countdowns at once.
			handler.removeCallbacks(tick);
			secondsLeft = intent.getIntExtra(MINUTES, 0) * 60;
			stopped = secondsLeft == 0;
			if (!stopped) {
				handler.post(tick);
			}
		}
		// START_STICKY has the system recreate the service after it is killed. Such a restart may
		// bring a null intent, which the check above ignores.
		return START_STICKY;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new TimerBinder();
	}

	public class TimerBinder extends Binder {
		public AppExitTimerService getService() {
			return AppExitTimerService.this;
		}
	}
}
