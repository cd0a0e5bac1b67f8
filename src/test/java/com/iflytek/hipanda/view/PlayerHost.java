/*
 * Sets up a Robolectric environment in which the player screen can run: one shared stub HTTP
 * server on the port of the statistics URL, a MusicService and an AppExitTimerService registered
 * so that binding to their intents returns their binders, and the static play state in
 * PandaApplication reset. The MediaPlayer create listener keeps the newest shadow in player. track
 * builds URLs from base, which only the constructor sets, so a PlayerHost must exist before track
 * or systemList is called.
 */
package com.iflytek.hipanda.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.iflytek.hipanda.application.PandaApplication;
import com.iflytek.hipanda.pojo.Music;
import com.iflytek.hipanda.service.AppExitTimerService;
import com.iflytek.hipanda.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import me.hipanda.app.R;
import stub.StubServer;

/** The host's part that Robolectric lacks: binds both services, gives the MediaPlayer its tracks. */
class PlayerHost {

	/**
	 * Static so that one server serves every host; a second server on the same port would fail to
	 * bind.
	 */
	static StubServer server;
	static String base;
	final Application app = RuntimeEnvironment.getApplication();
	ShadowMediaPlayer player;
	MusicService musicService;
	AppExitTimerService timerService;

	PlayerHost() throws Exception {
		String url = app.getString(R.string.statistics_url);
		// Keeps everything up to and including the last slash, so track and cover URLs go to the
		// same host and port as the statistics URL.
		base = url.substring(0, url.lastIndexOf('/') + 1);
		if (server == null) {
			server = new StubServer(URI.create(url).getPort(), new File("src/test/resources/served"));
		}
		// Set before the services are created, so a MediaPlayer made during their creation is
		// caught too; player always holds the most recently created one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		musicService = Robolectric.buildService(MusicService.class).create().get();
		timerService = Robolectric.buildService(AppExitTimerService.class).create().get();
		bind(new Intent(app, MusicService.class), musicService);
		bind(new Intent(AppExitTimerService.class.getName()).setPackage(app.getPackageName()), timerService);
		// The play state lives in statics, so it is reset here to keep one test's state from
		// leaking into the next.
		PandaApplication.PlayListType = 1;
		PandaApplication.PlayModel = PandaApplication.PlayListCurrentIndex = 0;
		PandaApplication.CurrentMusic = PandaApplication.mCurMixMusic = null;
	}

	/**
	 * onBind runs once here, and its binder is what every later bindService with an equal intent
	 * receives.
	 */
	void bind(Intent intent, android.app.Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
	}

	/** Hands the timer the intents that the app started. */
	void startServices() {
		// Drains the queue of started intents, passing each one to the timer with flags 0 and
		// startId 1.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			timerService.onStartCommand(started, 0, 1);
		}
	}

	/** A track on the stub server, 200 s long to the MediaPlayer. */
	static Music track(String id, String name) {
		Music music = new Music(id, name, base + id + ".mp3", base + "cover.png", name + ";" + id);
		// MediaInfo gives a 200000 ms duration and a 1000 ms preparation delay for this URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getUrl()),
				new ShadowMediaPlayer.MediaInfo(200000, 1000));
		return music;
	}

	static void systemList(String title, Music... musics) {
		PandaApplication.PlayListTitle = title;
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size.
		PandaApplication.SystemPlayList = new ArrayList<Music>(Arrays.asList(musics));
	}
}
