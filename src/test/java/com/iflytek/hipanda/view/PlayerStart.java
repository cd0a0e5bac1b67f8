/*
 * Runs the player window end to end. It loads a two-track system list, opens
 * PlayMusicControlWindow and clicks play, lets 5 s pass, then skips to the next track and lets 65
 * s pass. Finally it draws the decor view into a bitmap and writes it out as a PNG. After each
 * stage, show prints the list title, the window's title, the times and the play state, and marks
 * the selected track.
 */
package com.iflytek.hipanda.view;

import static com.iflytek.hipanda.view.PlayerHost.track;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.iflytek.hipanda.application.PandaApplication;
import com.iflytek.hipanda.pojo.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import me.hipanda.app.R;

/** The start (README): opens the window on two tracks, plays, prints the screen, saves target/player.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {

	@Test
	public void start() throws Exception {
		// Built first because track needs the base URL that the constructor sets.
		new PlayerHost();
		PlayerHost.systemList("熊猫精选", track("a", "小星星"), track("b", "两只老虎"));
		PlayMusicControlWindow window = Robolectric.buildActivity(PlayMusicControlWindow.class)
				.setup().get();
		window.playButton.performClick();
		show(window, 5);
		window.findViewById(R.id.nextButton).performClick();
		show(window, 65);
		View screen = window.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The folder target must already exist, or FileOutputStream throws.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/player.png"));
	}

	static void show(PlayMusicControlWindow window, int seconds) throws InterruptedException {
		// Advances the main looper's clock by the given seconds, so playback progress and timers
		// move without waiting in real time.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		Thread.sleep(500); // the cover
		// Runs whatever was posted to the main thread during the sleep.
		ShadowLooper.idleMainLooper();
		System.out.println(PandaApplication.PlayListTitle + " | " + window.fragmentTitle.getText()
				+ " | " + window.nowTimeTextView.getText() + " / " + window.totalTimeTextView.getText()
				+ (window.isPlaying ? " 播放中" : " 已暂停"));
		for (Music music : PandaApplication.SystemPlayList) {
			System.out.println((music.getIsSelect() ? " > " : "   ") + music.getName());
		}
	}
}
