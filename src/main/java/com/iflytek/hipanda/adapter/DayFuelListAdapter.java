/*
 * Turns the daily-fuel entries into list rows showing the title above the date, or the today label
 * when the date equals the string passed in. The highlighted row is tracked by index here, while
 * the row view itself comes from PlayListAdapter.row.
 */
package com.iflytek.hipanda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.hipanda.pojo.GetDailyDTO;

import java.util.List;

/** 每日燃料列表：标题和日期，当天显示“今天” **/
public class DayFuelListAdapter extends BaseAdapter {

	private final Context context;
	private final List<GetDailyDTO> dailies;
	private final String today;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedIndex is called; setting
	 * it does not notify observers, so the caller must refresh the list.
	 */
	private int selectedIndex = -1;

	public DayFuelListAdapter(Context context, List<GetDailyDTO> dailies, String today) {
		this.context = context;
		this.dailies = dailies;
		this.today = today;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return dailies.size();
	}

	@Override
	public Object getItem(int position) {
		return dailies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetDailyDTO daily = dailies.get(position);
		// A plain string comparison, so today must use the same yyyy-MM-dd form as the entries:
		// with today "2020-01-02", only that entry shows the today label and the others keep their
		// dates.
		String date = today.equals(daily.getDate()) ? "今天" : daily.getDate();
		return PlayListAdapter.row(context, convertView, daily.getTitle() + "\n" + date,
				position == selectedIndex);
	}
}
