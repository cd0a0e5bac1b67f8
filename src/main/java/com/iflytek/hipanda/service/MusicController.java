/*
 * Binder handed to clients that bind MusicService, giving direct read access to the track the
 * service is on, or null before anything has been loaded.
 */
package com.iflytek.hipanda.service;

import android.os.Binder;

import com.iflytek.hipanda.pojo.Music;

public class MusicController extends Binder {

	private final MusicService service;

	MusicController(MusicService service) {
		this.service = service;
	}

	public Music getCurrentMusic() {
		return service.current;
	}
}
