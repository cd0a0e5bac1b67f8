/*
 * An immutable, serializable daily-fuel entry. toMusic turns it into a playable Music that reuses
 * the post id as its id and is flagged as daily fuel, so the service and the history table can
 * handle it like any other track.
 */
package com.iflytek.hipanda.pojo;

import java.io.Serializable;

public class GetDailyDTO implements Serializable {

	private final String dailyPostID;
	private final String title;
	private final String date; // yyyy-MM-dd
	private final String url;
	private final String bannerImgUrl;
	private final String words;

	public GetDailyDTO(String dailyPostID, String title, String date,
			String url, String bannerImgUrl, String words) {
		this.dailyPostID = dailyPostID;
		this.title = title;
		this.date = date;
		this.url = url;
		this.bannerImgUrl = bannerImgUrl;
		this.words = words;
	}

	public String getDailyPostID() {
		return dailyPostID;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Each call builds a new object, so identity checks against an earlier result fail and ids
	 * must be compared instead.
	 */
	public Music toMusic() {
		Music music = new Music(dailyPostID, title, url, bannerImgUrl, words);
		music.isDaydayFuel = true;
		return music;
	}
}
