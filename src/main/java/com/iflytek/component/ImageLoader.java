/*
 * Shows a placeholder bitmap in the ImageView at once, then downloads and decodes the image from
 * the URL on a new background thread and hands the result back to replace it. Read failures are
 * only logged, so the placeholder stays.
 */
package com.iflytek.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	public void loadImage(final String url, Bitmap defaultImage, final ImageView view) {
		view.setImageBitmap(defaultImage);
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// Views may only be changed on their UI thread, so the decoded bitmap goes
					// through view.post rather than being set from the worker.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.w("ImageLoader", url, e);
				}
			}
		}.start();
	}
}
