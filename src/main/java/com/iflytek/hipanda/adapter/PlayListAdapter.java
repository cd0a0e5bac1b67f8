/*
 * Turns a list of Music into single-text rows showing each name, highlighted when its isSelect
 * flag is set. It also provides the shared row builder that DayFuelListAdapter uses, and item ids
 * are simply positions.
 */
package com.iflytek.hipanda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.hipanda.pojo.Music;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Music> musics;

	public PlayListAdapter(Context context, List<Music> musics) {
		this.context = context;
		this.musics = musics;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Music music = musics.get(position);
		return row(context, convertView, music.getName(), music.getIsSelect());
	}

	/**
	 * Reuses convertView on the assumption that it is a TextView made here. Padding (in pixels),
	 * text and background are always reset, so a recycled row keeps nothing from its previous
	 * position.
	 */
	static TextView row(Context context, View convertView, String text, boolean selected) {
		TextView row = convertView != null ? (TextView) convertView : new TextView(context);
		row.setPadding(24, 24, 24, 24);
		row.setText(text);
		row.setBackgroundColor(selected ? 0xffff6f00 : Color.TRANSPARENT);
		return row;
	}
}
