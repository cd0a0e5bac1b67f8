/*
 * One track, serving both as an ORMLite row in the music table and as a serializable intent extra.
 * The id is the primary key, and the favourite, download, local, selection and daily-fuel flags
 * are stored next to the last play time.
 */
package com.iflytek.hipanda.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "music")
public class Music implements Serializable {

	/**
	 * Primary key, so queryForId and createOrUpdate match rows by this value, and two objects with
	 * the same id share one row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String url;
	@DatabaseField
	private String bannerImgUrl;
	@DatabaseField
	private String words;
	@DatabaseField
	private boolean isFavourite;
	@DatabaseField
	private boolean isdownLoad;
	/**
	 * Persisted too, so a stored row keeps whatever selection it had when last saved;
	 * CommonUtil.formatMusics rewrites it for in-memory lists.
	 */
	@DatabaseField
	private boolean isSelect;
	/**
	 * Package-private so GetDailyDTO.toMusic can set it; there is no public setter.
	 */
	@DatabaseField
	boolean isDaydayFuel;
	@DatabaseField
	private boolean isLocal;
	/**
	 * Epoch milliseconds of the last play. 0 means never played, and the recent-play query leaves
	 * such rows out.
	 */
	@DatabaseField
	private long playTime;

	/**
	 * No-argument constructor that ORMLite uses to build objects from rows.
	 */
	Music() {
	}

	public Music(String id, String name, String url, String bannerImgUrl,
			String words) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.bannerImgUrl = bannerImgUrl;
		this.words = words;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getBannerImgUrl() {
		return bannerImgUrl;
	}

	public String getWords() {
		return words;
	}

	public boolean getIsFavourite() {
		return isFavourite;
	}

	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public void setIsdownLoad(boolean isdownLoad) {
		this.isdownLoad = isdownLoad;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getIsDaydayFuel() {
		return isDaydayFuel;
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}
}
