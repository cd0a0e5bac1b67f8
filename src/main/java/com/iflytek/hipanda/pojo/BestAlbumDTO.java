/*
 * A serializable holder of an album name, passed in intents such as the now-playing
 * notification's.
 */
package com.iflytek.hipanda.pojo;

import java.io.Serializable;

public class BestAlbumDTO implements Serializable {

	private final String name;

	public BestAlbumDTO(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
