/*
 * Robolectric tests that drive PlayMusicControlWindow together with MusicService through
 * broadcasts and the main looper. PlayerHost supplies the app, the shadow media player, the bound
 * music service, service start-up and a server that records statistics requests. Every test begins
 * with tracks a and b in a system list titled Album. The helpers open the window, play a track the
 * way list screens do, advance looper time, and poll for work posted from background threads.
 * Because PandaApplication state is static, tests set the list type and lists they rely on before
 * opening the window.
 */
package com.iflytek.hipanda.view;

import static com.iflytek.hipanda.application.PandaApplication.*;
import static com.iflytek.hipanda.view.PlayerHost.systemList;
import static com.iflytek.hipanda.view.PlayerHost.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.hipanda.common.CommonUtil;
import com.iflytek.hipanda.common.FileHelper;
import com.iflytek.hipanda.db.MusicDbHelper;
import com.iflytek.hipanda.pojo.GetDailyDTO;
import com.iflytek.hipanda.pojo.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.hipanda.app.R;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicControlWindowTest {

	PlayerHost host;
	Music a, b;
	PlayMusicControlWindow window;

	@Before
	public void setUp() throws Exception {
		host = new PlayerHost();
		a = track("a", "Song A");
		b = track("b", "Song B");
		systemList("Album", a, b);
	}

	void open(Intent intent) {
		window = Robolectric.buildActivity(PlayMusicControlWindow.class,
				intent.setClass(host.app, PlayMusicControlWindow.class)).setup().get();
		idle();
	}

	/** Plays music as the list screens do. */
	void play(Music music) {
		// Running the main looper for 1100 ms lets the load, preparation and one one-second
		// progress tick of the service complete.
		host.app.sendBroadcast(new Intent("com.iflytek.MusicPlayURI").putExtra("com.iflytek.MusicPlayURI", music));
		run(1100);
	}

	static void run(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, which is how
		// the progress loop and the exit countdown are stepped.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static int icon(View view) {
		// The resource id the ImageView's drawable was created from, used to tell which icon is
		// showing.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	View view(int id) {
		return window.findViewById(id);
	}

	/** Waits for a background thread, then runs what it posted. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 50 ms intervals, about five seconds, draining the main looper
		// each time so runnables posted from worker threads also run; the final assert fails the
		// test on timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void systemListShowsRowsSelectionAndContent() throws Exception {
		// The selection is taken from CurrentMusic by id when the window opens, so only b is
		// flagged.
		CurrentMusic = b;
		open(new Intent());
		assertEquals(2, window.listView.getCount());
		assertFalse(a.getIsSelect());
		assertTrue(b.getIsSelect());
		play(b);
		assertEquals("Song B", text(window.fragmentTitle));
		// The image is set from a worker thread, so the test waits until a bitmap is present.
		await(() -> ((BitmapDrawable) window.gifImage.getDrawable()).getBitmap() != null);
	}

	@Test
	public void noListShowsRecentlyPlayedNewestFirst() {
		play(a);
		play(b);
		// With no system list, the window falls back to the history table ordered by playTime
		// descending, so b, played last, comes first.
		SystemPlayList = null;
		open(new Intent().putExtra("initPage", 0));
		assertEquals("最近播放", text(view(R.id.fragmentTitleBig)));
		assertEquals(b.getId(), ((Music) window.listView.getItemAtPosition(0)).getId());
		assertEquals(a.getId(), ((Music) window.listView.getItemAtPosition(1)).getId());
	}

	@Test
	public void dayFuelMixedAndSimpleMode() {
		// This entry has a fixed past date, while the first entry uses today's date, formatted the
		// same way the adapter compares it.
		GetDailyDTO day = new GetDailyDTO("b", "Day B", "2020-01-02", b.getUrl(), null, null);
		PlayListType = 0;
		DayDayFuelPlayList = Arrays.asList(new GetDailyDTO("a", "Day A",
				CommonUtil.format(new Date(), "yyyy-MM-dd"), a.getUrl(), null, null), day);
		open(new Intent().putExtra("initPage", 0));
		ListView list = window.listView;
		assertEquals("Album", text(view(R.id.fragmentTitleBig)));
		assertEquals("Day A\n今天", text(list.getAdapter().getView(0, null, list)));
		assertEquals("Day B\n2020-01-02", text(list.getAdapter().getView(1, null, list)));
		assertEquals(View.INVISIBLE, view(R.id.imageViewShare).getVisibility());
		// toMusic makes a new object, which the service still finds in the rebuilt daily list by
		// id.
		play(day.toMusic());
		assertEquals("Day B", text(window.fragmentTitle));

		PlayListType = 2;
		open(new Intent().putExtra("SIMPLE_PALY_MODE", true));
		assertEquals(View.INVISIBLE, window.playTypeButton.getVisibility());
		assertEquals(View.GONE, view(R.id.tabpager).getVisibility());
	}

	@Test
	public void playButtonPausesAndResumes() {
		open(new Intent());
		// With nothing loaded, the first press loads the current index and playback starts after
		// preparation. Later presses alternate between pause and resume through the service's
		// prepared state.
		window.playButton.performClick();
		run(1100);
		assertEquals(State.STARTED, host.player.getState());
		assertEquals(R.drawable.icon_player_pause, icon(window.playButton));
		window.playButton.performClick();
		idle();
		assertEquals(State.PAUSED, host.player.getState());
		assertEquals(R.drawable.selector_play_play, icon(window.playButton));
		window.playButton.performClick();
		idle();
		assertEquals(State.STARTED, host.player.getState());
	}

	@Test
	public void nextAndPreviousWaitThreeSecondsAndForBuffering() throws Exception {
		open(new Intent());
		play(a);
		window.rotateAnimation = null; // a spinning button would let the clock run on
		view(R.id.preButton).performClick();
		idle();
		assertSame(b, CurrentMusic); // wraps to the last
		Thread.sleep(3000);
		view(R.id.nextButton).performClick(); // still buffering
		run(2000);
		view(R.id.nextButton).performClick(); // within 3 s
		run(2000);
		// Both refused presses left b current. The press after a further wait goes through and
		// wraps from the last track to a.
		assertSame(b, CurrentMusic);
		Thread.sleep(3000);
		view(R.id.nextButton).performClick();
		idle();
		assertSame(a, CurrentMusic);
	}

	@Test
	public void playModeCyclesAndServiceFollowsAtEnd() {
		Music c = track("c", "Song C");
		systemList("Album", a, b, c);
		open(new Intent());
		play(c);
		// Each 201000 ms run passes the end of one 200-second track, the 03:20 total seen in the
		// state test, so each step sees one completion under the current mode. Mode 0 replays the
		// same index, so c stays current.
		run(201000);
		assertSame(c, CurrentMusic);
		window.playTypeButton.performClick();
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		run(201000);
		// Random mode may pick any index, so the test only checks that the shared index and the
		// current track agree.
		assertSame(SystemPlayList.get(PlayListCurrentIndex), CurrentMusic);
		// Read before switching to list loop: after the next track end, the service moves one
		// step, wrapping modulo 3.
		Music next = SystemPlayList.get((PlayListCurrentIndex + 1) % 3);
		window.playTypeButton.performClick();
		assertEquals(R.drawable.icon_player_xunhuan, icon(window.playTypeButton));
		run(201000);
		assertSame(next, CurrentMusic);
		window.playTypeButton.performClick();
		// Three presses bring the mode back round to 0.
		assertEquals(0, PlayModel);
	}

	@Test
	public void tabsAndSwipeChangePage() {
		open(new Intent());
		play(a);
		// The list tab maps to pager page 0 and the content to page 1, and each lights its own tab
		// icon.
		view(R.id.musiclist).performClick();
		assertEquals(0, ((ViewPager) view(R.id.tabpager)).getCurrentItem());
		assertEquals(R.drawable.icon_ad_bar_active, icon(view(R.id.musiclist)));
		((ViewPager) view(R.id.tabpager)).setCurrentItem(1);
		assertEquals(View.VISIBLE, window.fragmentTitle.getVisibility());
		assertEquals(R.drawable.icon_ad_bar_active, icon(view(R.id.musicImage)));
	}

	@Test
	public void seekBarDragSeeks() {
		open(new Intent());
		play(a);
		// The end of the drag is simulated by calling the stop-tracking callback directly, and
		// 60000 reaches the player as a position in milliseconds.
		window.musicSeekBar.setProgress(60000);
		shadowOf(window.musicSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(window.musicSeekBar);
		idle();
		assertEquals(60000, host.player.getCurrentPositionRaw());
	}

	@Test
	public void serviceStateShowsOnScreen() {
		open(new Intent().putExtra("initPage", 0));
		window.rotateAnimation = null;
		// Tapping row 1 plays b from the list, and until preparation finishes the play button
		// shows the buffering icon.
		window.listView.performItemClick(null, 1, 1);
		idle();
		assertEquals(R.drawable.icon_player_huanchong, icon(window.playButton));
		assertTrue(b.getIsSelect());
		assertEquals(1, PlayListCurrentIndex);
		assertEquals("Song B", text(window.fragmentTitle));
		// A duration of 200000 ms shows as 03:20 in minutes and seconds.
		run(3100);
		assertEquals("03:20", text(window.totalTimeTextView));
		assertEquals("00:02", text(window.nowTimeTextView));
		// Half of the 200000 ms duration, 100000, becomes the seek bar's secondary progress.
		host.musicService.onBufferingUpdate(null, 50);
		idle();
		assertEquals(100000, window.musicSeekBar.getSecondaryProgress());
		// The error broadcast carries the current track, whose name appears in the toast.
		host.player.invokeErrorListener(1, 0);
		idle();
		assertEquals("抱歉，播放 Song B 出现了点小问题", ShadowToast.getTextOfLatestToast());
		// The MusicPlayFinish broadcast sent on completion brings the visible progress back to 0.
		host.player.invokeCompletionListener();
		idle();
		assertEquals(0, window.musicSeekBar.getProgress());
	}

	@Test
	public void tappingRowsPlaysThem() {
		// Type 2 records the played track as mCurMixMusic, and type 0 exposes the daily entry at
		// the tapped index as CurrentGroup.
		PlayListType = 2;
		open(new Intent());
		window.listView.performItemClick(null, 0, 0);
		idle();
		assertSame(a, mCurMixMusic);

		PlayListType = 0;
		DayDayFuelPlayList = Arrays.asList(new GetDailyDTO("b", "Day B", "2020-01-02", b.getUrl(), null, null));
		open(new Intent());
		window.listView.performItemClick(null, 0, 0);
		idle();
		assertSame(DayDayFuelPlayList.get(0), CurrentGroup);
	}

	@Test
	public void contentButtonsChangeFavouriteDownloadShare() throws Exception {
		open(new Intent());
		play(a);
		// changeButton swaps the content area from the image to the text.
		window.changeButton.performClick();
		assertEquals(View.VISIBLE, window.descTextView.getVisibility());
		assertEquals(View.GONE, window.gifImage.getVisibility());

		window.favoriteButton.performClick();
		assertEquals(R.drawable.icon_player_fav_hover, icon(window.favoriteButton));
		// Favourite is saved in the music table, so a newly opened window shows it again.
		assertTrue(new MusicDbHelper(host.app).getMusicById("a").getIsFavourite());
		open(new Intent());
		assertEquals(R.drawable.icon_player_fav_hover, icon(window.favoriteButton));

		window.downloadButton.performClick();
		// The download finishes on a worker thread, after which the file exists at FileHelper's
		// path and the row is marked local.
		await(() -> icon(window.downloadButton) == R.drawable.icon_player_down_hover);
		assertTrue(FileHelper.isMP3FileExists("a"));
		assertTrue(new MusicDbHelper(host.app).getMusicById("a").getIsLocal());

		view(R.id.imageViewShare).performClick();
		Intent chooser = shadowOf(window).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Song A " + a.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nowPlayingNotificationOpensWindowAndBackGoesHome() {
		// The notification built when b played holds a snapshot of the list, title and track. The
		// list is then replaced and a is played, and opening the saved intent must still restore
		// Album and b from its extras.
		play(b);
		Intent fromBar = new Intent(shadowOf(shadowOf((NotificationManager) host.app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentIntent).getSavedIntent());
		systemList("Other", a);
		play(a);
		open(fromBar);
		assertEquals("Album", PlayListTitle);
		assertEquals("b", CurrentMusic.getId());
		// Back in a window opened from the notification starts MainWindow with play set and
		// finishes, unlike the plain back image in the last test.
		assertTrue(window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(window).getNextStartedActivity();
		assertEquals(MainWindow.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("play", false));
		assertTrue(window.isFinishing());
	}

	@Test
	public void pushNoticeUploadsStatistics() throws Exception {
		// Opening from a push notice reports statistics type 1 with the NOTIFY_ID on a worker
		// thread, so the test polls the server's record.
		open(new Intent().putExtra("from", "notification").putExtra("NOTIFY_ID", "42"));
		await(() -> PlayerHost.server.statistics.contains("type=1&id=42"));
	}

	@Test
	public void exitTimerCountsDownPausesAndCloses() {
		open(new Intent());
		play(a);
		// The timer button opens SystemMenuWindow in setTime mode and logs the setTime analytics
		// event.
		window.playTimeButton.performClick();
		Intent menu = shadowOf(window).getNextStartedActivity();
		assertEquals("setTime", menu.getStringExtra("CHILD_WINDOW_NAME"));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onEvent setTime")));
		SystemMenuWindow times = Robolectric.buildActivity(SystemMenuWindow.class, menu).setup().get();
		((ListView) shadowOf(times).getContentView()).performItemClick(null, 1, 1);
		assertTrue(times.isFinishing());
		// The service start queued by the menu is delivered here, which begins the countdown.
		host.startServices();
		run(1000);
		assertEquals("09:59", text(window.playTimeTextView));
		assertEquals(View.GONE, window.playTimeButton.getVisibility());
		// Ten minutes later the countdown reaches 0, broadcasts the pause action to MusicService,
		// and the window closes.
		run(600000);
		assertEquals(State.PAUSED, host.player.getState());
		assertTrue(window.isFinishing());
	}

	@Test
	public void lostNetworkShowsTip() {
		open(new Intent());
		// Sent the way the system reports lost connectivity; the test checks the tip toast that
		// follows.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertEquals("网络连接已断开，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backButtonClosesWindow() {
		open(new Intent());
		// The back image only finishes the window and starts no activity, unlike the back key in a
		// window opened from the notification.
		view(R.id.imagePre).performClick();
		assertTrue(window.isFinishing());
		assertNull(shadowOf(window).getNextStartedActivity());
	}
}
