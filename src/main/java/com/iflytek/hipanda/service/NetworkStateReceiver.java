/*
 * Shows a toast tip whenever a connectivity broadcast reports no connectivity at all, and ignores
 * other changes. The toast uses the context given at construction, not the one passed to
 * onReceive.
 */
package com.iflytek.hipanda.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.iflytek.hipanda.common.TipMsgHelper;

public class NetworkStateReceiver extends BroadcastReceiver {

	private final Context context;

	public NetworkStateReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			TipMsgHelper.ShowMsg(context, "网络连接已断开，请检查网络");
		}
	}
}
