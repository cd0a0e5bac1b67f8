/*
 * Shows the given message as a short toast, for tips such as the network-loss notice.
 */
package com.iflytek.hipanda.common;

import android.content.Context;
import android.widget.Toast;

public class TipMsgHelper {

	public static void ShowMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
