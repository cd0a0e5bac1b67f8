/*
 * Plays music in the background with one MediaPlayer, driven entirely by broadcasts.
 * controlReceiver maps control actions to play, pause, skip, load a given track or seek, and every
 * state change goes back out as a broadcast whose extra has the same name as its action. The
 * active list is rebuilt from PandaApplication's static fields on each use, and playAt writes the
 * chosen index and track back there. Loading records the play, updates the notification and
 * prepares asynchronously; onPrepared starts playback and a one-second progress loop, and
 * onCompletion picks the next index from the play mode.
 */
package com.iflytek.hipanda.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.hipanda.application.PandaApplication;
import com.iflytek.hipanda.common.FileHelper;
import com.iflytek.hipanda.db.PlayHistoryDbHelper;
import com.iflytek.hipanda.pojo.BestAlbumDTO;
import com.iflytek.hipanda.pojo.GetDailyDTO;
import com.iflytek.hipanda.pojo.Music;
import com.iflytek.hipanda.view.PlayMusicControlWindow;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.hipanda.app.R;

/** 音乐播放服务：按广播播放，播放状态放在与 action 同名的 extra 里广播出去 **/
public class MusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String PREFIX = "com.iflytek.";

	/**
	 * Created in onCreate and reused for every track through reset; it is released only in
	 * onDestroy.
	 */
	private MediaPlayer player;
	private final Handler handler = new Handler();
	private final Random random = new Random();
	private PlayHistoryDbHelper playHistoryDbHelper;
	/**
	 * True only between onPrepared and the next load or error. Start, pause and seek are gated on
	 * it because MediaPlayer rejects them in other states.
	 */
	private boolean prepared;
	/**
	 * Package-private so MusicController can read it. When loaded through MusicPlayURI, it may be
	 * a track that is not in the active list.
	 */
	Music current;

	/**
	 * Broadcasts position and duration each second while playing, and stops rescheduling once the
	 * player is paused or finished. Callers remove it before posting, so only one loop runs.
	 */
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (player.isPlaying()) {
				sendBroadcast(state("MusicPlayCurrentTime", player.getCurrentPosition())
						.putExtra(PREFIX + "MusicPlayTotalTime", player.getDuration()));
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched after the shared prefix is stripped, so com.iflytek.MusicNext
			// becomes MusicNext; the filter built in onCreate guarantees the prefix is there.
			switch (intent.getAction().substring(PREFIX.length())) {
			case "MusicPlay":
				// A prepared track resumes from where it paused. With nothing loaded yet, the
				// current list index is loaded and starts once prepared. While a track is still
				// preparing the press does nothing, since it will start on its own.
				if (prepared) {
					start();
				} else if (current == null) {
					playAt(PandaApplication.PlayListCurrentIndex);
				}
				break;
			case "MusicPause":
				if (prepared && player.isPlaying()) {
					player.pause();
				}
				break;
			case "MusicNext":
				// Out-of-range indices are fine here because playAt wraps them: next on the last
				// item goes to the first, and previous on the first goes to the last.
				playAt(PandaApplication.PlayListCurrentIndex + 1);
				break;
			case "MusicPre":
				playAt(PandaApplication.PlayListCurrentIndex - 1);
				break;
			case "MusicPlayURI":
				// A track already in the active list is played through playAt, so the shared index
				// follows it; any other track is loaded directly and the index stays as it was.
				Music music = (Music) intent.getSerializableExtra(intent.getAction());
				int index = indexOf(music);
				if (index >= 0) {
					playAt(index);
				} else {
					load(music);
				}
				break;
			case "MusicSeek":
				if (prepared) {
					// Position in milliseconds, carried under the action's own name like every
					// extra here; a missing value seeks to 0.
					player.seekTo(intent.getIntExtra(intent.getAction(), 0));
				}
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		playHistoryDbHelper = new PlayHistoryDbHelper(this);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		IntentFilter filter = new IntentFilter();
		// Every control action carries the same prefix, which onReceive strips again.
		for (String action : new String[] { "MusicPlay", "MusicPause", "MusicNext",
				"MusicPre", "MusicPlayURI", "MusicSeek" }) {
			filter.addAction(PREFIX + action);
		}
		registerReceiver(controlReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicController(this);
	}

	@Override
	public void onDestroy() {
		// Unregistered first so that no control broadcast reaches a released player.
		unregisterReceiver(controlReceiver);
		handler.removeCallbacks(progress);
		player.release();
		super.onDestroy();
	}

	/**
	 * Builds an outgoing state broadcast, with the value keyed by the full action name, which is
	 * how listeners read it.
	 */
	private Intent state(String action, Serializable value) {
		return new Intent(PREFIX + action).putExtra(PREFIX + action, value);
	}

	private List<Music> playList() {
		// Types 1 and 2 share SystemPlayList. Type 0 converts every daily entry into new Music
		// objects on each call, so its instances are never the same twice.
		if (PandaApplication.PlayListType != 0) {
			return PandaApplication.SystemPlayList;
		}
		List<Music> musics = new ArrayList<Music>();
		for (GetDailyDTO daily : PandaApplication.DayDayFuelPlayList) {
			musics.add(daily.toMusic());
		}
		return musics;
	}

	private int indexOf(Music music) {
		List<Music> musics = playList();
		for (int i = 0; i < musics.size(); i++) {
			// Matched by id rather than by identity, because daily-fuel lists are rebuilt on every
			// call.
			if (musics.get(i).getId().equals(music.getId())) {
				return i;
			}
		}
		return -1;
	}

	private void playAt(int index) {
		List<Music> musics = playList();
		// An empty list stops here, leaving the current track and index untouched.
		if (musics.isEmpty()) {
			return;
		}
		// The double modulo wraps in both directions: with 3 tracks, -1 gives (-1 % 3 + 3) % 3 =
		// 2, and 3 gives 0.
		index = (index % musics.size() + musics.size()) % musics.size();
		PandaApplication.PlayListCurrentIndex = index;
		if (PandaApplication.PlayListType == 0) {
			// The daily entry at the same index is exposed too, because the converted Music does
			// not link back to it.
			PandaApplication.CurrentGroup = PandaApplication.DayDayFuelPlayList.get(index);
		}
		load(musics.get(index));
	}

	/** 已下载时播放本地文件，否则播放网络地址 **/
	private void load(Music music) {
		// Published before preparing, so screens reading CurrentMusic or the binder see the new
		// track while it buffers.
		current = music;
		PandaApplication.CurrentMusic = music;
		if (PandaApplication.PlayListType == 2) {
			PandaApplication.mCurMixMusic = music;
		}
		// Stops the old progress loop and marks the player unprepared, so controls sent while the
		// new track buffers are ignored.
		handler.removeCallbacks(progress);
		prepared = false;
		try {
			// A failed history write is only logged, and playback goes on.
			playHistoryDbHelper.record(music);
		} catch (SQLException e) {
			Log.w("MusicService", "play history", e);
		}
		notifyNowPlaying(music);
		// reset puts the player back in the idle state, the only state in which setDataSource is
		// accepted.
		player.reset();
		try {
			// A downloaded file with this id is used in place of the network URL.
			player.setDataSource(FileHelper.isMP3FileExists(music.getId()) ? FileHelper
					.getMP3File(music.getId()).getPath() : music.getUrl());
			// Sent before prepareAsync so listeners can show buffering; the outcome then arrives
			// through onPrepared or onError.
			sendBroadcast(state("MusicPlayStartPrepared", music));
			player.prepareAsync();
		} catch (IOException e) {
			// If setDataSource fails, preparation never starts, so only this error broadcast
			// follows and prepared stays false.
			sendBroadcast(state("MusicError", music));
		}
	}

	/** 系统列表播放时的通知，点击回到播放窗口 **/
	private void notifyNowPlaying(Music music) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Only type 1 gets a notification; any other type clears the one left by an earlier
		// system-list track.
		if (PandaApplication.PlayListType != 1) {
			manager.cancel(1);
			return;
		}
		// The extras let the opened window rebuild this list, title, index and track even after
		// the static fields change. The list is copied, so the snapshot does not follow later
		// changes.
		Intent open = new Intent(this, PlayMusicControlWindow.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("CHILD_WINDOW_FROM", "NotificationBar")
				.putExtra("items", new ArrayList<Music>(PandaApplication.SystemPlayList))
				.putExtra("dto", new BestAlbumDTO(PandaApplication.PlayListTitle))
				.putExtra("index", PandaApplication.PlayListCurrentIndex)
				.putExtra("cur", music);
		// Reusing id 1 makes each new track replace the previous notification, and
		// FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent.
		manager.notify(1, new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon_player_pause)
				.setContentTitle(music.getName())
				.setContentText(PandaApplication.PlayListTitle)
				.setContentIntent(PendingIntent.getActivity(this, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT)).build());
	}

	private void start() {
		player.start();
		// Total time is sent on every start, and the progress loop is restarted from scratch, so
		// resuming after a pause does not leave two loops running.
		sendBroadcast(state("MusicPlayTotalTime", player.getDuration()));
		handler.removeCallbacks(progress);
		handler.post(progress);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation finishes; a track is never left prepared but
		// paused.
		prepared = true;
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Play mode 0 replays the same index, 1 picks a random index in the list, and 2 steps
		// forward, with playAt wrapping index 2 of 3 to 0.
		handler.removeCallbacks(progress);
		sendBroadcast(state("MusicPlayFinish", current));
		int index = PandaApplication.PlayListCurrentIndex;
		if (PandaApplication.PlayModel == 1) {
			index = random.nextInt(playList().size());
		} else if (PandaApplication.PlayModel == 2) {
			index++;
		}
		playAt(index);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		handler.removeCallbacks(progress);
		sendBroadcast(state("MusicError", current));
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and skip to the next track.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Converts the buffered percentage of the duration to milliseconds; for example, 50
		// percent of 200000 gives 100000.
		sendBroadcast(state("MusicPlayBufferedTime", player.getDuration() * percent / 100));
	}
}
