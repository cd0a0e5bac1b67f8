/*
 * Records that a track was played by stamping the current time on it and upserting it into the
 * music table through its own MusicDbHelper.
 */
package com.iflytek.hipanda.db;

import android.content.Context;

import com.iflytek.hipanda.pojo.Music;

import java.sql.SQLException;

public class PlayHistoryDbHelper {

	private final MusicDbHelper musicDbHelper;

	public PlayHistoryDbHelper(Context context) {
		musicDbHelper = new MusicDbHelper(context);
	}

	/** 记录播放时间，保留已存的收藏、下载状态 **/
	public void record(Music music) throws SQLException {
		long now = System.currentTimeMillis();
		// The incoming object is stamped as well, so the caller's copy carries the new time
		// whichever object ends up saved.
		music.setPlayTime(now);
		Music saved = musicDbHelper.getMusicById(music.getId());
		if (saved != null) {
			saved.setPlayTime(now);
		}
		musicDbHelper.save(saved != null ? saved : music);
	}
}
