/*
 * Runs the full-screen player screen. It shows the current track's title, cover, words, favourite
 * and download state, the play/pause button, a seek bar and a two-page ViewPager with the list on
 * page 0 and the details on page 1. It plays nothing itself: it sends broadcasts (play, pause,
 * next, previous, seek, play URI), and MusicStateReceiver carries player state back into its
 * fields. The static PandaApplication.PlayListType picks the current track and the list: 0 is the
 * daily fuel group, 1 is the system list read through MusicController, and other values use the
 * mixed music. onCreate binds two services and registers four receivers, onDestroy releases them,
 * and the nested static listeners act on the window's package-private fields.
 */
package com.iflytek.hipanda.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.component.ImageLoader;
import com.iflytek.hipanda.adapter.DayFuelListAdapter;
import com.iflytek.hipanda.adapter.PlayListAdapter;
import com.iflytek.hipanda.adapter.ViewPagerAdapter;
import com.iflytek.hipanda.db.MusicDbHelper;
import com.iflytek.hipanda.db.PlayHistoryDbHelper;
import com.iflytek.hipanda.application.PandaApplication;
import com.iflytek.hipanda.common.CommonUtil;
import com.iflytek.hipanda.common.FileHelper;
import com.iflytek.hipanda.common.PlayTimeHelper;
import com.iflytek.hipanda.common.StatisticsHelper;
import com.iflytek.hipanda.common.Strings;
import com.iflytek.hipanda.common.TipMsgHelper;
import com.iflytek.hipanda.pojo.BestAlbumDTO;
import com.iflytek.hipanda.pojo.GetDailyDTO;
import com.iflytek.hipanda.pojo.Music;
import com.iflytek.hipanda.service.AppExitTimerService;
import com.iflytek.hipanda.service.MusicController;
import com.iflytek.hipanda.service.MusicService;
import com.iflytek.hipanda.service.NetworkStateReceiver;
import com.iflytek.umeng.UmengActivity;
import com.iflytek.umeng.UmengEventHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.hipanda.app.R;

/**
 * 播放窗口
 *
 */
public class PlayMusicControlWindow extends UmengActivity implements
		OnClickListener {

	/**
	 * The two page views handed to ViewPagerAdapter, list page first and content page second, so a
	 * pager position equals the tab index used by updateTabState.
	 */
	private List<View> pages;
	private ViewPager viewPager;

	private ImageView musicListButton;
	private ImageView musicImageButton;

	/**
	 * Taken from the "CHILD_WINDOW_FROM" extra; the value "NotificationBar" makes back and the
	 * imagePre button return to MainWindow instead of just finishing.
	 */
	private String fromWindow; // 从哪个Activity 启动
	private MusicStateReceiver musicStateReceiver;
	private NetworkStateReceiver networkStateReceiver;

	// 当前播放时间
	TextView nowTimeTextView;

	// 音乐总时间
	TextView totalTimeTextView;

	// 当前音乐标题
	TextView fragmentTitle;

	// 大字号标题
	private TextView fragmentTitleBig;

	// 进度条
	SeekBar musicSeekBar;

	// 播放按钮
	ImageView playButton;

	// 上一曲
	private ImageView preButton;

	// 下一曲
	private ImageView nextButton;

	// 音乐封面图
	ImageView gifImage;

	// 换一换
	ImageView changeButton;

	// 收藏
	ImageView favoriteButton;

	// 下载
	ImageView downloadButton;

	// 分享
	private ImageView shareButton;

	// 播放类型
	ImageView playTypeButton;

	// 播放暂停时间
	ImageView playTimeButton;

	// 播放暂停时间
	TextView playTimeTextView;

	// 描述文字
	TextView descTextView;

	/**
	 * Read from the "SIMPLE_PALY_MODE" extra; when true the track-switching, timer and tab
	 * controls and the pager are hidden, and onResume skips timer and list refresh.
	 */
	boolean simplePlayMode;

	// 加载网络图片的控件
	ImageLoader imageLoader = new ImageLoader();

	// 退出计时器
	AppExitTimerService appExitTimerService = null;

	/**
	 * Registered for the exit timer action; shows the remaining time and finishes this window when
	 * it reaches zero.
	 */
	AppExitTimerReceiver appExitTimerReceiver;

	/**
	 * Created at field initialisation so onCreate can bind with it; it fills appExitTimerService
	 * once the service connects, and onDestroy clears it after unbinding.
	 */
	ServiceConnection exitTimerServiceConnection = new ExitTimerServiceConnection(
			this);

	// 动画
	Animation rotateAnimation;

	/**
	 * Chooses which broadcast the play button sends; set by the button, set true by the total-time
	 * broadcast and set false by the finish broadcast.
	 */
	Boolean isPlaying = false;

	/**
	 * Null until MusicServiceConnection delivers the binder, and currentMusic for list type 1 and
	 * the error handler call it.
	 */
	MusicController musicController;

	DownloadFinishReceiver downloadFinishReceiver;

	/**
	 * Time in milliseconds of the last accepted previous or next press, shared by both buttons; a
	 * next at 10000 followed by a previous at 11500 is ignored because only 1500 ms passed.
	 */
	private long lastSwitchTime = 0;

	/**
	 * True from the prepared broadcast until any later state broadcast; while true, previous and
	 * next send nothing, although the press still moves lastSwitchTime.
	 */
	boolean isBuffering = false;

	View listPage;

	ListView listView;

	/**
	 * Built once by refreshSystemPlayList around the list held at that moment; later refreshes
	 * reuse it.
	 */
	PlayListAdapter playListAdapter;

	DayFuelListAdapter dayFuelListAdapter;

	View contentPage;

	/**
	 * Pager position last reported by PageChangeListener.
	 */
	int tabIndex = 0;

	int retryCount = 0;

	/**
	 * Index 0 is the list page: its tab icon is highlighted and the big title shows the list
	 * title; any other index highlights the image tab and shows the small track title.
	 */
	private void updateTabState(int index) {
		if (index == 0) {
			musicListButton.setImageResource(R.drawable.icon_ad_bar_active);
			musicImageButton.setImageResource(R.drawable.icon_ad_bar);
			fragmentTitle.setVisibility(View.GONE);
			fragmentTitleBig.setVisibility(View.VISIBLE);
			fragmentTitleBig.setText(PandaApplication.PlayListTitle);

		} else {
			musicListButton.setImageResource(R.drawable.icon_ad_bar);
			musicImageButton.setImageResource(R.drawable.icon_ad_bar_active);
			fragmentTitle.setVisibility(View.VISIBLE);
			fragmentTitleBig.setVisibility(View.GONE);

		}
	}

	/** 更新界面信息 **/
	final void updateMusicInfo() {
		// currentMusic may return null, and then nothing on the screen changes; it is also called
		// from the service connection, once musicController exists.
		Music music = currentMusic();
		if (music != null) {
			fragmentTitle.setText(music.getName());
			imageLoader.loadImage(music.getBannerImgUrl(), null, gifImage);
			// Semicolons in the words become line breaks, so "a;b" shows as two lines; empty or
			// null words leave the previous text in place.
			if (!Strings.isNullOrEmpty(music.getWords())) {
				descTextView.setText(music.getWords().replace(";", "\n"));
			}
			if (music.getIsFavourite()) {
				favoriteButton
						.setImageResource(R.drawable.icon_player_fav_hover);
			} else {
				favoriteButton.setImageResource(R.drawable.icon_player_fav);
			}

			// Besides switching the icon, a local track gets its download flag set on the Music
			// object itself.
			if (isMusicLocal(music)) {
				downloadButton
						.setImageResource(R.drawable.icon_player_down_hover);
				music.setIsdownLoad(true); // 是否下载
			} else {
				downloadButton.setImageResource(R.drawable.icon_player_down);
			}
		}
	}

	/**
	 * Outside daily fuel mode the check is whether the MP3 file for the id exists; in daily fuel
	 * mode the database record's local flag decides, and any exception, such as a missing record,
	 * yields false.
	 */
	private boolean isMusicLocal(Music music) {

		boolean isMusicLocal = false;
		if (!isDayFuelMode()) {

			isMusicLocal = FileHelper.isMP3FileExists(music.getId());
		} else {
			try {
				isMusicLocal = musicDbHelper.getMusicById(music.getId())
						.getIsLocal();
			} catch (Exception ex) {

			}

		}
		return isMusicLocal;
	}

	/** 是否定制模式 **/
	final boolean isDayFuelMode() {
		// Type 0 is always daily fuel, type 1 never is; type 2 counts only when a mixed music
		// exists and is flagged as daily fuel, so type 2 with no mixed music gives false; every
		// other type gives false.
		boolean dayFuelMode = true;

		if (PandaApplication.PlayListType == 0) {
			dayFuelMode = true;
		} else if (PandaApplication.PlayListType == 1) {
			dayFuelMode = false;
		} else if (PandaApplication.PlayListType == 2) {
			if (PandaApplication.mCurMixMusic != null) {
				if (!PandaApplication.mCurMixMusic.getIsDaydayFuel()) {
					dayFuelMode = false;
				}
			} else {
				dayFuelMode = false;
			}
		} else {
			dayFuelMode = false;
		}
		return dayFuelMode;
	}

	/** 获取当前播放音乐 **/
	final Music currentMusic() {
		// Type 0 converts the current daily group with toMusic, type 1 asks the controller, and
		// every other type returns the mixed music; the result is null when its source is null.
		Music music = null;

		if (PandaApplication.PlayListType == 0) { // 每日燃料
			if (PandaApplication.CurrentGroup != null) {
				music = PandaApplication.CurrentGroup.toMusic();
			}
		} else if (PandaApplication.PlayListType == 1) { // 系统列表
			music = musicController.getCurrentMusic();
		} else {// 混合歌单

			music = PandaApplication.mCurMixMusic;

		}
		return music;
	}

	/**
	 * Only the back key is handled here; any other key returns false, and back from the
	 * notification bar is consumed after switching to the main window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("NotificationBar".equals(fromWindow)) {
				backToMainWindow();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}

		return result;
	}

	/**
	 * The "play" extra tells MainWindow to start in playing state; this window then finishes so it
	 * is not left on the back stack.
	 */
	private void backToMainWindow() {
		Intent intent = new Intent();
		intent.setClass(this, MainWindow.class);
		intent.putExtra("play", true);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read before the layout and controls are set up, because the visibility
		// changes further down depend on it.
		this.simplePlayMode = this.getIntent().getBooleanExtra(
				"SIMPLE_PALY_MODE", false);
		setContentView(R.layout.playmusiccontrolwindow);
		this.fromWindow = getIntent().getStringExtra(
				"CHILD_WINDOW_FROM");
		// When opened from the notification bar, the list, title, index and current track come
		// from the "items", "dto", "index" and "cur" extras, all of which must be present; the
		// chosen track is sent to the player, and isPlaying is set so the first press pauses.
		if ("NotificationBar".equals(fromWindow)) {
			PandaApplication.CurrentFrom = fromWindow;
			// 设置播放列表类型
			PandaApplication.PlayListType = 1;

			Bundle bundle = getIntent().getExtras();

			List<Music> musicLists = (List<Music>) bundle.getSerializable("items");
			BestAlbumDTO bestalbum = (BestAlbumDTO) bundle.getSerializable("dto");
			PandaApplication.PlayListTitle = bestalbum.getName();
			PandaApplication.SystemPlayList = musicLists;
			PandaApplication.PlayListCurrentIndex = bundle.getInt("index");

			Music curMusic = (Music)bundle.getSerializable("cur");
			curMusic.setIsSelect(true);
			// 播放当前选择的音乐
			Intent intent = new Intent();
			intent.setAction("com.iflytek.MusicPlayURI");
			Bundle extras = new Bundle();
			extras.putSerializable("com.iflytek.MusicPlayURI", curMusic);
			intent.putExtras(extras);
			sendBroadcast(intent);

			//设置为播放state
			isPlaying = true;
		}

		// Created before initPages, which may call refreshSystemPlayList and read from
		// musicDbHelper.
		musicDbHelper = new MusicDbHelper(this);
		playHistoryDbHelper = new PlayHistoryDbHelper(this);

		findViewById(R.id.imagePre).setOnClickListener(this);

		nowTimeTextView = (TextView) findViewById(R.id.textViewNowTime);
		totalTimeTextView = (TextView) findViewById(R.id.textViewTotalTime);
		musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);

		playTypeButton = (ImageView) findViewById(R.id.playTypeButton);
		playTypeButton.setOnClickListener(this);

		playButton = (ImageView) findViewById(R.id.playButton);
		preButton = (ImageView) findViewById(R.id.preButton);
		nextButton = (ImageView) findViewById(R.id.nextButton);

		this.playButton.setOnClickListener(this);
		this.preButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);

		this.viewPager = (ViewPager) findViewById(R.id.tabpager);

		musicListButton = (ImageView) findViewById(R.id.musiclist);
		musicImageButton = (ImageView) findViewById(R.id.musicImage);
		musicListButton.setOnClickListener(this);
		musicImageButton.setOnClickListener(this);

		// 定制计时
		Intent exitTimerIntent = new Intent("com.iflytek.hipanda.service.AppExitTimerService");
		exitTimerIntent.setPackage("com.iflytek.hipanda");
		startService(exitTimerIntent);
		bindService(exitTimerIntent, exitTimerServiceConnection,
				Context.BIND_AUTO_CREATE);

		this.appExitTimerReceiver = new AppExitTimerReceiver(this);
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("com.iflytek.hipanda.service.AppExitTimerReceiver");
		registerReceiver(appExitTimerReceiver, exitFilter);
		playTimeButton = (ImageView) findViewById(R.id.playTimeButton);
		playTimeButton.setOnClickListener(this);

		playTimeTextView = (TextView) findViewById(R.id.playTimeTextView);
		playTimeTextView.setOnClickListener(this);

		// musicStateReceiver
		this.musicStateReceiver = new MusicStateReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.iflytek.MusicPlayCurrentTime");
		intentFilter.addAction("com.iflytek.MusicPlayTotalTime");
		intentFilter.addAction("com.iflytek.MusicPlayStartPrepared");
		intentFilter.addAction("com.iflytek.MusicPlayFinish");
		intentFilter.addAction("com.iflytek.MusicPlayBufferedTime");
		intentFilter.addAction("com.iflytek.MusicError");

		registerReceiver(musicStateReceiver, intentFilter);

		// 注册广播
		networkStateReceiver = new NetworkStateReceiver(this);
		IntentFilter networkStateIntentFilter = new IntentFilter();
		networkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, networkStateIntentFilter);

		// 初始化界面
		initPages();

		if (simplePlayMode) {
			// 设置可见性
			playTypeButton.setVisibility(View.INVISIBLE);
			preButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			playTimeButton.setVisibility(View.INVISIBLE);
			musicListButton.setVisibility(View.INVISIBLE);
			musicImageButton.setVisibility(View.INVISIBLE);

			viewPager.setVisibility(View.GONE);
		}

		// Set after initPages, so the setCurrentItem call inside initPages does not reach this
		// listener.
		viewPager.setOnPageChangeListener(pageChangeListener);
		// 进度条拖动监听
		musicSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(
				this));

		// The linear interpolator gives constant-speed spinning of the play button while a track
		// buffers.
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.image_rotate);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		// The music controller arrives asynchronously through musicServiceConnection; nothing here
		// may use it directly.
		Intent startIntent = new Intent(this, MusicService.class);
		bindService(startIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);

		// 更新播放控制按钮
		if (PandaApplication.PlayModel % 3 == 0) {
			PandaApplication.PlayModel = 0;
			// 单曲循环
			playTypeButton.setImageResource(R.drawable.icon_player_danqu);
		} else if (PandaApplication.PlayModel % 3 == 1) {
			PandaApplication.PlayModel = 1;
			// 随机
			playTypeButton.setImageResource(R.drawable.icon_player_suiji);
		} else if (PandaApplication.PlayModel % 3 == 2) {
			PandaApplication.PlayModel = 2;

			// 循环列表
			playTypeButton.setImageResource(R.drawable.icon_player_xunhuan);
		}

		// 监听下载是否完成
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter
				.addAction("com.iflytek.MESSAGE_DownloadMusicFinish");
		downloadIntentFilter.addAction("com.iflytek.MusicPlayStartPrepared");
		downloadFinishReceiver = new DownloadFinishReceiver(this);
		registerReceiver(downloadFinishReceiver, downloadIntentFilter);

		// 上传通知栏打开
		uploadNotifyStatistics();
	}

	/** 上传通知栏打开的统计 **/
	private void uploadNotifyStatistics() {
		// Statistics are sent only when the "from" extra equals "notification", with type 1 and
		// the NOTIFY_ID extra.
		String from = this.getIntent().getStringExtra("from");
		String notifyId = this.getIntent().getStringExtra("NOTIFY_ID");

		if ("notification".equals(from)) {
			StatisticsHelper.UploadStaticsParam param = new StatisticsHelper.UploadStaticsParam(
					this.getApplicationContext(),
					1, notifyId);
			StatisticsHelper statisticsHelper = new StatisticsHelper();
			statisticsHelper.uploadStatistics(param);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the exit timer service is unbound, or bound but stopped, the timer button shows
		// instead of the countdown label.
		if (!simplePlayMode) {
			// 设置退出时间
			if (appExitTimerService != null
					&& !appExitTimerService.isStopped()) {
				playTimeButton.setVisibility(View.GONE);
				playTimeTextView.setVisibility(View.VISIBLE);
			} else {
				playTimeButton.setVisibility(View.VISIBLE);
				playTimeTextView.setVisibility(View.GONE);
			}

			if (PandaApplication.PlayListType == 1)
				refreshSystemPlayList();

		}

		// This runs even in simple mode: daily fuel content never shows the change or share
		// buttons.
		if (isDayFuelMode()) {
			changeButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
		}
	}

	/** 刷新系统播放列表 **/
	void refreshSystemPlayList() {

		// With no system list yet, the recent-play list from the database is used and the title
		// and type are set to match; a database error only prints and leaves the list null.
		if (PandaApplication.SystemPlayList == null) {
			try {
				PandaApplication.SystemPlayList = musicDbHelper.getRecentPlayList();
				PandaApplication.PlayListTitle = "最近播放";
				PandaApplication.PlayListType = 1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (this.playListAdapter == null) {
			this.playListAdapter = new PlayListAdapter(this,
					PandaApplication.SystemPlayList);
			this.listView.setAdapter(this.playListAdapter);
		}

		// 格式化
		int position = CommonUtil.formatMusics(
				PandaApplication.SystemPlayList,
				PandaApplication.CurrentMusic,
				"PlayMusicControlWindow");
		CommonUtil.selected(this.listView, position);
	}

	/** 刷新每日燃料列表 **/
	void refreshDayFuelList() {

		// When the daily list is missing, the recent-play list is loaded into the system list and
		// shown first; the daily adapter below then replaces whatever adapter the list holds.
		if (PandaApplication.DayDayFuelPlayList == null) {
			try {
				PandaApplication.SystemPlayList = musicDbHelper.getRecentPlayList();
				PandaApplication.PlayListTitle = "最近播放";
				PandaApplication.PlayListType = 1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.playListAdapter = new PlayListAdapter(this,
					PandaApplication.SystemPlayList);
			this.listView.setAdapter(this.playListAdapter);
		}

		// The adapter receives today's date formatted as yyyy-MM-dd and is rebuilt on every call,
		// which makes updateDayFuelSelection's null check call this only once.
		String currentDate = CommonUtil.format(new Date(), "yyyy-MM-dd");
		dayFuelListAdapter = new DayFuelListAdapter(
				this,
				PandaApplication.DayDayFuelPlayList,
				currentDate);
		this.listView.setAdapter(this.dayFuelListAdapter);

	}

	private OnPageChangeListener pageChangeListener = new PageChangeListener(
			this);

	/**
	 * 初始化View
	 */
	private void initPages() {

		// The list page is added before the content page, which fixes the order pages appear in
		// the pager; for types 0, 1 and 2 the list gets a matching click listener and content, and
		// any other type leaves listView null.
		pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);

		this.listPage = inflater.inflate(R.layout.playmusiccontrolview_list, null);
		pages.add(listPage);

		// The titles belong to the activity layout, not to either inflated page.
		this.fragmentTitle = (TextView) findViewById(R.id.fragmentTitle);
		this.fragmentTitleBig = (TextView) findViewById(R.id.fragmentTitleBig);

		// 播放系统列表
		if (PandaApplication.PlayListType == 1) {
			this.listView = (ListView) listPage.findViewById(R.id.listViewMusic);
			this.listView
					.setOnItemClickListener(new PlayListItemClickListener(this));
			refreshSystemPlayList();
		}

		// 每日燃料
		if (PandaApplication.PlayListType == 0) {
			this.listView = (ListView) listPage.findViewById(R.id.listViewMusic);
			this.listView
					.setOnItemClickListener(new DayFuelItemClickListener(this));
			refreshDayFuelList();
		}

		// 混合歌单
		if (PandaApplication.PlayListType == 2) {
			// The mixed list is filled and clicked exactly like the system list, from the system
			// list.
			this.listView = (ListView) listPage.findViewById(R.id.listViewMusic);
			this.listView
					.setOnItemClickListener(new PlayListFragmentItemClickListener(
							this));
			refreshSystemPlayList();
		}

		// 详情页
		contentPage = inflater.inflate(R.layout.playmusiccontrolview_content, null);
		pages.add(contentPage);

		this.changeButton = (ImageView) contentPage
				.findViewById(R.id.imageViewChange);
		favoriteButton = (ImageView) contentPage
				.findViewById(R.id.imageViewFavorite);
		downloadButton = (ImageView) contentPage
				.findViewById(R.id.imageViewDownload);
		this.shareButton = (ImageView) contentPage
				.findViewById(R.id.imageViewShare);
		this.gifImage = (ImageView) contentPage.findViewById(R.id.imageViewGif);

		this.descTextView = (TextView) contentPage
				.findViewById(R.id.textViewDesc);
		// The words start hidden; ChangeClickListener swaps them with the cover image.
		descTextView.setVisibility(View.GONE);

		// 换一换
		this.changeButton.setOnClickListener(new ChangeClickListener(this));

		// 收藏
		this.favoriteButton.setOnClickListener(new FavoriteClickListener(this));

		// 下载
		this.downloadButton.setOnClickListener(new DownloadClickListener(this));

		// 分享
		this.shareButton.setOnClickListener(new ShareButtonClickListener(this));

		if (PandaApplication.PlayListType == 0) {
			shareButton.setVisibility(View.INVISIBLE);
		}

		// 设置Pagerview
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages);
		this.viewPager.setAdapter(pagerAdapter);

		// 判断是否恢复列表
		int initPage = this.getIntent().getIntExtra("initPage", 1);
		if (initPage == 0) {
			this.viewPager.setCurrentItem(0);
			updateTabState(0);
		} else {
			this.viewPager.setCurrentItem(1);// 设置播放详细页
		}
	}

	private ServiceConnection musicServiceConnection = new MusicServiceConnection(this);

	@Override
	protected void onDestroy() {
		// onCreate always binds both services and registers the receivers, so all are released,
		// even before a connection has delivered its service.
		super.onDestroy();

		// Unbinding and unregistering come before the fields are nulled, since those calls need
		// the same objects that were registered.
		if (this.musicServiceConnection != null) {
			unbindService(musicServiceConnection);
		}

		if (exitTimerServiceConnection != null) {
			unbindService(exitTimerServiceConnection);
		}

		if (downloadFinishReceiver != null)
			unregisterReceiver(downloadFinishReceiver);

		unregisterReceiver(this.musicStateReceiver);
		unregisterReceiver(this.networkStateReceiver);
		unregisterReceiver(this.appExitTimerReceiver);

		this.musicDbHelper = null;
		this.musicServiceConnection = null;
		this.exitTimerServiceConnection = null;
		this.musicStateReceiver = null;
		this.networkStateReceiver = null;
		this.appExitTimerReceiver = null;
		this.pages = null;
	}

	/**
	 * musicDbHelper is this window's own, as onDestroy drops it; playHistoryDbHelper is static and
	 * reassigned by every onCreate.
	 */
	MusicDbHelper musicDbHelper;
	static PlayHistoryDbHelper playHistoryDbHelper;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagePre:
			// 返回首页
			if ("NotificationBar".equals(this.fromWindow)) {
				backToMainWindow();
			}
			// For the notification bar, backToMainWindow has already finished the window, so this
			// second finish changes nothing.
			finish();
			break;
		case R.id.playButton: // 播放/暂停按钮
			if (isPlaying) { // 正在播放
				isPlaying = false;
				// Pausing clears the spinner animation, which may still be running if the track
				// was buffering.
				playButton
						.setImageResource(R.drawable.selector_play_play);
				playButton.clearAnimation();
				// 发出广播
				Intent intent = new Intent();
				intent.setAction("com.iflytek.MusicPause");
				this.sendBroadcast(intent);

			} else { // 暂停播放
				isPlaying = true;
				playButton
						.setImageResource(R.drawable.selector_play_pause);
				// 发出广播
				Intent intent = new Intent();
				intent.setAction("com.iflytek.MusicPlay");
				this.sendBroadcast(intent);
			}
			break;
		case R.id.nextButton: // 下一首，3秒间隔点击

			long currentTime = System.currentTimeMillis();

			// The 3000 ms gap is shared with the previous button through lastSwitchTime.
			if ((currentTime - lastSwitchTime) >= 3 * 1000) {
				lastSwitchTime = currentTime;

				if (!isBuffering) {
					// 播放下一首音乐
					Intent intent = new Intent();
					intent.setAction("com.iflytek.MusicNext");
					this.sendBroadcast(intent);
				}
			}
			break;
		case R.id.musiclist: // 播放列表
			viewPager.setCurrentItem(0);
			break;
		case R.id.musicImage: // 播放大图
			viewPager.setCurrentItem(1);
			break;

		case R.id.playTypeButton: // 播放类型按钮
			// The mode increments and then wraps, so from 2 the value becomes 3, 3 % 3 is 0, and
			// single repeat is shown.
			PandaApplication.PlayModel++;
			if (PandaApplication.PlayModel % 3 == 0) {
				PandaApplication.PlayModel = 0;
				// 单曲循环
				playTypeButton.setImageResource(R.drawable.icon_player_danqu);
				TipMsgHelper.ShowMsg(this, "单曲循环");
			} else if (PandaApplication.PlayModel % 3 == 1) {
				PandaApplication.PlayModel = 1;
				// 随机
				playTypeButton.setImageResource(R.drawable.icon_player_suiji);
				TipMsgHelper.ShowMsg(this, "随机播放");
			} else if (PandaApplication.PlayModel % 3 == 2) {
				PandaApplication.PlayModel = 2;

				// 循环列表
				playTypeButton.setImageResource(R.drawable.icon_player_xunhuan);
				TipMsgHelper.ShowMsg(this, "循环播放");
			}
			break;
		case R.id.preButton:

			long currentTimeForPre = System.currentTimeMillis();

			// Same 3000 ms gate as next; a previous press within 3 seconds of a next press is
			// ignored.
			if ((currentTimeForPre - lastSwitchTime) >= 3 * 1000) {

				lastSwitchTime = currentTimeForPre;
				if (!isBuffering) {
					// 播放上一首音乐
					Intent intent = new Intent();
					intent.setAction("com.iflytek.MusicPre");
					this.sendBroadcast(intent);
				}
			}
			break;
		case R.id.playTimeButton:
		case R.id.playTimeTextView:
			// 设置暂停时间
			Intent intent = new Intent(this, SystemMenuWindow.class);
			intent.putExtra("CHILD_WINDOW_NAME", "setTime");
			this.startActivity(intent);
			UmengEventHelper.onSetTimeClick(getApplicationContext());
			break;
		default:
			break;
		}
	}

	final void updateSystemPlayListSelection() {
		// Builds the adapter first if the list page has not yet made one, because
		// notifyDataSetChanged below needs it.
		if (this.playListAdapter == null) {
			refreshSystemPlayList();
		}

		Music curMusic = musicController.getCurrentMusic();
		if (curMusic != null
				&& PandaApplication.SystemPlayList != null) {
			// Each entry is selected only when its id equals the playing track's id, so every
			// other row is cleared; entry ids must not be null.
			for (int i = 0; i < PandaApplication.SystemPlayList.size(); i++) {
				if (PandaApplication.SystemPlayList.get(i).getId()
						.equals(curMusic.getId())) {
					PandaApplication.SystemPlayList.get(i).setIsSelect(true);
				} else {
					PandaApplication.SystemPlayList.get(i).setIsSelect(false);
				}
			}

			playListAdapter.notifyDataSetChanged();
		}
	}

	final void updateDayFuelSelection() {
		GetDailyDTO curMusic = PandaApplication.CurrentGroup;
		// The first matching DailyPostID sets the selection; with no match, the previous selection
		// stays.
		if (this.dayFuelListAdapter == null) {
			refreshDayFuelList();
		}

		if (curMusic != null
				&& PandaApplication.DayDayFuelPlayList != null) {
			for (int i = 0; i < PandaApplication.DayDayFuelPlayList.size(); i++) {
				if (PandaApplication.DayDayFuelPlayList.get(i)
						.getDailyPostID()
						.equals(curMusic.getDailyPostID())) {
					this.dayFuelListAdapter.setSelectedIndex(i);
					this.dayFuelListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	final void updateListSelection(Music mixMusic) {

		if (mixMusic != null) {
			if (PandaApplication.PlayListType == 0) {
				if (PandaApplication.DayDayFuelPlayList != null) {
					// 找不到时选中第一项
					int index = 0;
					for (int i = 0; i < PandaApplication.DayDayFuelPlayList.size(); i++) {
						if (mixMusic.getId().equals(PandaApplication.DayDayFuelPlayList.get(i)
								.getDailyPostID())) {
							index = i;
							break;
						}
					}

					this.dayFuelListAdapter.setSelectedIndex(index);
					this.dayFuelListAdapter.notifyDataSetChanged();

				}
			} else {

				// Every other list type flags entries of the system list by id and redraws through
				// playListAdapter.
				if (PandaApplication.SystemPlayList != null) {
					for (Music music : PandaApplication.SystemPlayList) {
						if (music.getId().equals(mixMusic.getId())) {
							music.setIsSelect(true);
						} else {
							music.setIsSelect(false);
						}
					}
					playListAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * Turns the player's broadcasts, told apart by action, into control updates on the window.
	 */
	public static class MusicStateReceiver extends BroadcastReceiver {

		final PlayMusicControlWindow window;

		public MusicStateReceiver(PlayMusicControlWindow window) {
			super();
			this.window = window;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.iflytek.MusicPlayTotalTime")) { // 总时长
				// Knowing the total length means playback began, so the spinner stops and the
				// pause icon shows.
				int totalTime = intent.getIntExtra("com.iflytek.MusicPlayTotalTime", 0);
				window.musicSeekBar.setMax(totalTime); // 设置进度条时长
				window.totalTimeTextView.setText(PlayTimeHelper.getTime(totalTime)); // 设置总时间

				window.isPlaying = true; // 修改播放状态
				window.playButton.clearAnimation();
				window.playButton.setImageResource(R.drawable.icon_player_pause);

				window.isBuffering = false;
			} else if (intent.getAction().equals("com.iflytek.MusicPlayCurrentTime")) { // 当前播放时长
				// Each tick carries both the position and the total; the maximum is reset too, so
				// the bar stays correct even if the total-time broadcast was missed.
				int currentTime = intent.getIntExtra("com.iflytek.MusicPlayCurrentTime", 0);
				int totalTime = intent.getIntExtra("com.iflytek.MusicPlayTotalTime", 0);

				window.musicSeekBar.setMax(totalTime); // 设置进度条时长
				window.musicSeekBar.setProgress(currentTime); // 设置进度条当前时长
				window.totalTimeTextView.setText(PlayTimeHelper.getTime(totalTime)); // 设置总时间
				window.nowTimeTextView.setText(PlayTimeHelper.getTime(currentTime)); // 设置当前时间

				window.isBuffering = false;
			} else if (intent.getAction().equals("com.iflytek.MusicPlayBufferedTime")) { // 只缓存时长
				int bufferedTime = intent.getIntExtra("com.iflytek.MusicPlayBufferedTime",
						0);
				// The buffered amount is drawn as the seek bar's secondary progress, in the same
				// units as the progress.
				window.musicSeekBar.setSecondaryProgress(bufferedTime);

				window.isBuffering = false;
			} else if (intent.getAction().equals("com.iflytek.MusicPlayFinish")) { // 播放完成
				window.musicSeekBar.setProgress(0);
				window.isPlaying = false;
				window.playButton.setImageResource(R.drawable.selector_play_play);
				window.playButton.clearAnimation();
				window.isBuffering = false;
			} else if (intent.getAction().equals("com.iflytek.MusicPlayStartPrepared")) {
				Music music = (Music) intent
						.getSerializableExtra("com.iflytek.MusicPlayStartPrepared");
				Log.i("大播放器-准备播放", music.getName());

				if (PandaApplication.PlayListType == 1) {
					// 更新列表音乐的被选状态
					window.updateSystemPlayListSelection();
				}

				if (PandaApplication.PlayListType == 0) {
					window.updateDayFuelSelection();
				}

				window.updateMusicInfo();

				window.playButton
						.setImageResource(R.drawable.icon_player_huanchong);
				window.isBuffering = true;
				if (window.rotateAnimation != null) {
					window.playButton.startAnimation(window.rotateAnimation);
				}

			} else if (intent.getAction().equals("com.iflytek.MusicError")) {
				// 提示错误
				Music music = window.musicController.getCurrentMusic();

				TipMsgHelper.ShowMsg(window, "抱歉，播放 " + music.getName() + " 出现了点小问题");

				window.isBuffering = false;
			}
		}
	}

	public static class ExitTimerServiceConnection implements ServiceConnection {

		final PlayMusicControlWindow window;

		public ExitTimerServiceConnection(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to AppExitTimerService.TimerBinder to get the running service,
			// which onResume then asks whether it is stopped.
			window.appExitTimerService = ((AppExitTimerService.TimerBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			window.appExitTimerService = null;
		}
	}

	/** 显示定时退出的剩余时间，到时关闭窗口 **/
	public static class AppExitTimerReceiver extends BroadcastReceiver {

		final PlayMusicControlWindow window;

		public AppExitTimerReceiver(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is keyed by the action name and holds seconds; 90 becomes 90000 for
			// getTime, and 0 or a missing extra finishes the window.
			int secondsLeft = intent.getIntExtra(intent.getAction(), 0);
			if (secondsLeft > 0) {
				window.playTimeButton.setVisibility(View.GONE);
				window.playTimeTextView.setVisibility(View.VISIBLE);
				window.playTimeTextView.setText(PlayTimeHelper.getTime(secondsLeft * 1000));
			} else {
				window.finish();
			}
		}
	}

	public static class DownloadFinishReceiver extends BroadcastReceiver {

		final PlayMusicControlWindow window;

		public DownloadFinishReceiver(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both download-finished and prepared broadcasts end here, so the favourite and
			// download icons follow the current track.
			window.updateMusicInfo();
		}
	}

	public static class MusicServiceConnection implements ServiceConnection {

		final PlayMusicControlWindow window;

		public MusicServiceConnection(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder itself is the controller; the display refreshes once it arrives, since
			// the first updateMusicInfo for type 1 needs it.
			window.musicController = (MusicController) service;
			window.updateMusicInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		final PlayMusicControlWindow window;

		public PageChangeListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps tabIndex and the tab icons in step with swipes as well as tab button presses.
			window.tabIndex = position;
			window.updateTabState(position);
		}
	}

	public static class ProgressSeekBarListener implements
			SeekBar.OnSeekBarChangeListener {

		final PlayMusicControlWindow window;

		public ProgressSeekBarListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is sent only on release, not on every move, with the bar's progress in the
			// units of the current-time broadcasts.
			Intent intent = new Intent("com.iflytek.MusicSeek");
			intent.putExtra("com.iflytek.MusicSeek", seekBar.getProgress());
			window.sendBroadcast(intent);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	public static class PlayListItemClickListener implements OnItemClickListener {

		final PlayMusicControlWindow window;

		public PlayListItemClickListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row's music is sent to the player as a play URI request; subclasses
			// change only where musicAt reads from.
			Intent intent = new Intent("com.iflytek.MusicPlayURI");
			intent.putExtra("com.iflytek.MusicPlayURI", musicAt(position));
			window.sendBroadcast(intent);
		}

		Music musicAt(int position) {
			return PandaApplication.SystemPlayList.get(position);
		}
	}

	public static class DayFuelItemClickListener extends PlayListItemClickListener {

		public DayFuelItemClickListener(PlayMusicControlWindow window) {
			super(window);
		}

		@Override
		Music musicAt(int position) {
			// Daily rows are groups, so the group at the position is converted before sending.
			return PandaApplication.DayDayFuelPlayList.get(position).toMusic();
		}
	}

	public static class PlayListFragmentItemClickListener extends
			PlayListItemClickListener {

		/**
		 * Uses the inherited lookup, so mixed lists play from the system list by position.
		 */
		public PlayListFragmentItemClickListener(PlayMusicControlWindow window) {
			super(window);
		}
	}

	/** 换一换：封面图和文字互换 **/
	public static class ChangeClickListener implements OnClickListener {

		final PlayMusicControlWindow window;

		public ChangeClickListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onClick(View v) {
			// Words show when they are currently hidden, and the cover then hides, so each click
			// swaps which of the two is visible.
			boolean showWords = window.descTextView.getVisibility() != View.VISIBLE;
			window.descTextView.setVisibility(showWords ? View.VISIBLE : View.GONE);
			window.gifImage.setVisibility(showWords ? View.GONE : View.VISIBLE);
		}
	}

	public static class FavoriteClickListener implements OnClickListener {

		final PlayMusicControlWindow window;

		public FavoriteClickListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onClick(View v) {
			Music music = window.currentMusic();
			if (music == null) {
				return;
			}
			// The flag is flipped in memory before saving; a failed save is only logged, and the
			// icon still follows the flipped flag.
			music.setIsFavourite(!music.getIsFavourite());
			try {
				window.musicDbHelper.save(music);
			} catch (SQLException e) {
				Log.w("FavoriteClickListener", music.getId(), e);
			}
			window.favoriteButton.setImageResource(music.getIsFavourite()
					? R.drawable.icon_player_fav_hover : R.drawable.icon_player_fav);
		}
	}

	/** 后台下载 MP3，记为本地音乐后广播下载完成 **/
	public static class DownloadClickListener implements OnClickListener {

		final PlayMusicControlWindow window;

		public DownloadClickListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onClick(View v) {
			final Music music = window.currentMusic();
			// The database helper is captured before the thread starts, because onDestroy sets
			// window.musicDbHelper to null.
			final MusicDbHelper db = window.musicDbHelper;
			if (music == null) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					File file = FileHelper.getMP3File(music.getId());
					// Data goes to a ".part" file and is renamed at the end, so the final MP3 path
					// exists only after the whole stream was copied.
					File part = new File(file.getPath() + ".part");
					file.getParentFile().mkdirs();
					try {
						try (InputStream in = new URL(music.getUrl()).openStream();
								OutputStream out = new FileOutputStream(part)) {
							byte[] buffer = new byte[8192];
							// read returns -1 at end of stream, which ends the loop.
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
							}
						}
						if (!part.renameTo(file)) {
							throw new IOException("rename " + part);
						}
						// The local flag is saved to the database, where isMusicLocal reads it in
						// daily fuel mode, and the broadcast makes DownloadFinishReceiver refresh
						// the icons.
						music.setIsLocal(true);
						db.save(music);
						window.sendBroadcast(new Intent(
								"com.iflytek.MESSAGE_DownloadMusicFinish"));
					} catch (IOException | SQLException e) {
						Log.w("DownloadClickListener", music.getUrl(), e);
					}
				}
			}.start();
		}
	}

	public static class ShareButtonClickListener implements OnClickListener {

		final PlayMusicControlWindow window;

		public ShareButtonClickListener(PlayMusicControlWindow window) {
			this.window = window;
		}

		@Override
		public void onClick(View v) {
			Music music = window.currentMusic();
			if (music == null) {
				return;
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// The shared text is the track name, a space and its URL, offered through a chooser
			// titled "分享".
			send.putExtra(Intent.EXTRA_TEXT, music.getName() + " " + music.getUrl());
			window.startActivity(Intent.createChooser(send, "分享"));
		}
	}
}
