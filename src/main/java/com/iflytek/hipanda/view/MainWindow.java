/*
 * An activity with no behaviour of its own beyond UmengActivity's analytics callbacks.
 */
package com.iflytek.hipanda.view;

import com.iflytek.umeng.UmengActivity;

public class MainWindow extends UmengActivity {
}
