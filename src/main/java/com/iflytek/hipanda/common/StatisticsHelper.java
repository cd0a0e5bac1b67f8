/*
 * Reports a statistics event by requesting the configured statistics URL, with type and id as
 * query parameters, on a new background thread. The response is closed unread and failures are
 * only logged. UploadStaticsParam just bundles the context, type and id.
 */
package com.iflytek.hipanda.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.URL;

import me.hipanda.app.R;

public class StatisticsHelper {

	public static class UploadStaticsParam {
		final Context context;
		final int type;
		final String id;

		public UploadStaticsParam(Context context, int type, String id) {
			this.context = context;
			this.type = type;
			this.id = id;
		}
	}

	public void uploadStatistics(UploadStaticsParam param) {
		final String url = param.context.getString(R.string.statistics_url) + "?type="
				+ param.type + "&id=" + Uri.encode(param.id);
		new Thread() {
			@Override
			public void run() {
				try {
					new URL(url).openStream().close();
				} catch (IOException e) {
					Log.w("StatisticsHelper", url, e);
				}
			}
		}.start();
	}
}
