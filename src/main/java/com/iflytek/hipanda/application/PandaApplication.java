/*
 * Holds the player's shared state in static fields that the service and screens read and write
 * directly: the active list with its title and type, the current track and index, the daily
 * entries and the play mode.
 */
package com.iflytek.hipanda.application;

import android.app.Application;

import com.iflytek.hipanda.pojo.GetDailyDTO;
import com.iflytek.hipanda.pojo.Music;

import java.util.List;

public class PandaApplication extends Application {

	public static String PlayListTitle;

	// 播放列表类型：0 每日燃料，1 系统列表，2 混合歌单
	public static int PlayListType = 1;

	public static Music mCurMixMusic;

	public static GetDailyDTO CurrentGroup;

	public static String CurrentFrom;

	public static List<Music> SystemPlayList;

	/**
	 * Position in the active list; MusicService.playAt wraps it into range and writes it back.
	 */
	public static int PlayListCurrentIndex;

	// 播放模式：0 单曲循环，1 随机，2 列表循环
	public static int PlayModel;

	public static List<GetDailyDTO> DayDayFuelPlayList;

	public static Music CurrentMusic;
}
