/*
 * Maps a music id to its mp3 path under hipanda/music on external storage and checks whether that
 * file exists; for example, id "a" gives hipanda/music/a.mp3.
 */
package com.iflytek.hipanda.common;

import android.os.Environment;

import java.io.File;

public class FileHelper {

	public static File getMP3File(String id) {
		return new File(Environment.getExternalStorageDirectory(),
				"hipanda/music/" + id + ".mp3");
	}

	public static boolean isMP3FileExists(String id) {
		return getMP3File(id).exists();
	}
}
