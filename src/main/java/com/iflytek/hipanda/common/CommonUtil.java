/*
 * Small helpers for list screens: date formatting, marking which Music in a list is current, and
 * scrolling a ListView to that row when there is one.
 */
package com.iflytek.hipanda.common;

import android.widget.ListView;

import com.iflytek.hipanda.pojo.Music;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

	public static String format(Date date, String pattern) {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// callers.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 按 id 标记当前音乐，返回其位置，没有时返回 -1 **/
	public static int formatMusics(List<Music> musics, Music current, String from) {
		int position = -1;
		for (int i = 0; i < musics.size(); i++) {
			// Every item's flag is rewritten, so earlier selections are cleared. A null current
			// clears all flags and yields -1, and repeated ids are all flagged although only the
			// first index is returned.
			boolean select = current != null
					&& musics.get(i).getId().equals(current.getId());
			musics.get(i).setIsSelect(select);
			if (select && position < 0) {
				position = i;
			}
		}
		return position;
	}

	public static void selected(ListView listView, int position) {
		// Skips the -1 from formatMusics, so the list does not scroll when no track matched.
		if (position >= 0) {
			listView.setSelection(position);
		}
	}
}
