/*
 * Plays back a device's recorded video for one chosen day, with a horizontal timeline the user
 * scrolls to seek. Choosing a device or date posts message 2 to PlaybackHandler, which starts a
 * record search. RecordFetchCallback turns the returned events into day-relative segments in the
 * shared distances list and posts message 1, which draws colored covers and starts playing a
 * segment. While playing, progressTicker polls the player each second and posts message 3 to move
 * the timeline and clock; releasing the timeline posts message 4 until the scroll settles, then
 * the code seeks or stops. The video view's tag holds the play state (0 stopped, 1 playing, 2
 * paused), which the play button, speed panel and resume logic all read.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.aigestudio.datepicker.views.DatePicker;

import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.bean.TimeDistance;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.adapter.DevItemAdapter;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;
import com.vs98.tsapp.manager.NetDevManager.RecordListListener;
import com.vs98.tsapp.manager.NetDevManager.ReplayListener;
import com.vs98.tsapp.manager.NetDevManager.ResultListener;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.DatePickerTheme;
import com.vs98.tsapp.others.ObservableScrollView;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.tsapp.others.RemotePlayer;
import com.vs98.tsapp.others.SpeedView;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.TsappGLViewType;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.LineDecoration;
import com.vs98.tsapp.util.NavBarUtil;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class RemotePlayBackActivity extends TsclientBaseActivity
		implements OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, GL2JNIViewGesture.ScaleChangedListener, ResultListener, ReplayListener, ObservableScrollView.ScrollViewListener {
	private static final String TAG = RemotePlayBackActivity.class.getSimpleName();
	/**
	 * Weak-referencing handler that funnels every message into dispatchMessage; the click
	 * listeners and callbacks below all post to it.
	 */
	private PlaybackHandler handler;
	/**
	 * Device picker popup; the back key and the left image dismiss it before leaving the screen.
	 */
	PopupWindow devPopup;
	/**
	 * Network node for devItem, looked up again for each query and used to clear its record
	 * callbacks before a new one is registered.
	 */
	private DeviceNode devNode;
	/**
	 * Selected day, with month counted from 1; saved to preferences on pause and reloaded on
	 * resume.
	 */
	private int year;
	private int month;
	private int day;
	private DevItem devItem;
	/**
	 * Raw events from the current record search; the same list object is filled by
	 * RecordFetchCallback and emptied by resetPlayback(false).
	 */
	private List<CppStruct.SAvEvent> events;
	/**
	 * Record segments in seconds from the selected day's start, in the order the device returned
	 * them; findRecordIndex relies on them being ascending and not overlapping.
	 */
	private List<TimeDistance> distances;
	private RemotePlayer player;
	/**
	 * Makes the automatic device picker appear on the first resume only.
	 */
	private boolean firstResume = true;
	private GL2JNIViewGesture glView;

	private TsappGLViewType glTypeView;
	private RelativeLayout.LayoutParams glTypeParams;
	private RecordFetchCallback recordFetchCallback;
	private ProgressDialogHelper progress;

	private FrameLayout contentFrame;
	private LinearLayout recordBar;

	/**
	 * Playback position in milliseconds since the selected day's start, not an epoch time; every
	 * seek and start reads it.
	 */
	private long selectedTime;
	/**
	 * Repeating one-second poll of the player, built in initListeners.
	 */
	private Runnable progressTicker;

	/**
	 * Panorama mode of the device, or -1 for other devices, handed to the renderer and to the type
	 * selector.
	 */
	private int glType = -1;

	private TextView curTimeText;
	private TextView curDateText;
	private TextView addDevText;
	private ImageView playButton;
	private CheckBox voiceCheck;
	private ObservableScrollView scrollView;
	private TimeView timeView;
	/**
	 * Index into distances of the segment to play; set back to 0 for each new query.
	 */
	private int recordIndex;
	/**
	 * Set once the replay reports code 1; only then does the ticker ask the player whether it
	 * reached the end.
	 */
	private boolean streamReady;
	/**
	 * True from touch-down until the scroll settles; it keeps progress updates from moving the
	 * timeline under the finger and lets onScrollChanged update selectedTime.
	 */
	private boolean userScrolling;
	private RelativeLayout timeContainer;
	private LinearLayout funBar;
	private RelativeLayout glContainer;
	private RelativeLayout timeViewWrapper;
	private PopupWindow timePopup;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private LinearLayout playSpeedControl;
	private SpeedView speedView;
	private SpeedListener speedListener;
	/**
	 * Visibility of the speed panel, toggled by its button.
	 */
	private boolean speedShown = false;
	/**
	 * True while a speed other than normal is set; audio can only be switched off until normal
	 * speed returns.
	 */
	private boolean speedOverride = false;
	/**
	 * Scroll position seen at the previous settle check of message 4.
	 */
	private int lastScrollX;
	/**
	 * Offset-shifted epoch seconds of the selected day's midnight, from toEpochSeconds; segment
	 * times and the player's time are measured against it.
	 */
	private long dayStartEpoch;

	/**
	 * Days with recordings in formatDate's unpadded form, used to mark days in the date picker.
	 */
	private List<String> recordDates = new ArrayList<>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_video_playback;
	}


	/**
	 * Builds the instant in the default time zone from the fields (month counted from 1) and adds
	 * tzOffsetSec. The calendar starts at the current time, so its milliseconds survive set() and
	 * are dropped by the division. Segment times and dayStartEpoch both add the same offset, so it
	 * cancels in their difference.
	 */
	public static long toEpochSeconds(int year, int month, int day, int hour, int minute, int second, int tzOffsetSec) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis() / 1000 + tzOffsetSec;
	}

	/**
	 * Same conversion for a device time struct, used on record begin and end times.
	 */
	public static long toEpochSeconds(CppStruct.STimeDay time, int tzOffsetSec) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
		return calendar.getTimeInMillis() / 1000 + tzOffsetSec;
	}

	/**
	 * Uses the raw offset of the default zone, which leaves out any daylight-saving shift.
	 */
	private static int getTimezoneOffsetSeconds() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getRawOffset() / 1000;
	}

	/**
	 * Lets RecordFetchCallback post its results to the UI thread instead of touching views itself.
	 */
	public PlaybackHandler getPlaybackHandler() {
		return handler;
	}

	/**
	 * Handles every message PlaybackHandler receives on the main thread; each what code is one
	 * step of the search, play or seek flow.
	 */
	private void dispatchMessage(Message msg) {
		long seconds;

		switch (msg.what) {
			case 3://更新时间进度
				// arg2 carries seconds since the day's start from progressTicker; for example 3725
				// gives 01:02:05.
				seconds = msg.arg2;
				byte hour = hoursOf(seconds);
				// Twenty-four hours or more means the player has run past the selected day, so
				// pending progress messages are removed and playback stops while the records stay.
				if (hour >= 24) {
					handler.removeMessages(3);
					resetPlayback(true);
				}
				byte min = minutesOf(seconds), sec = secondsOf(seconds);
				// While the finger is on the timeline, neither the scroll position nor the clock
				// is overwritten.
				if (!userScrolling) {
					// secondsToPixels plus getSpace is the same second-to-pixel mapping that
					// seekRemote and startFirstSegment use.
					scrollView.scrollTo(timeView.secondsToPixels(seconds, true) + timeView.getSpace(), 0);
				}
				if (!userScrolling) {
					updateCurrentTime(hour, min, sec);
				}
				break;
			case 4://更新时间定位
				HorizontalScrollView scroll = (HorizontalScrollView) msg.obj;
				// The scroll counts as settled only when its position is unchanged across two
				// checks 100 ms apart.
				if (lastScrollX == scroll.getScrollX()) {
					// Settling at or left of the leading padding restarts from the first segment's
					// start instead of seeking.
					if (lastScrollX <= timeView.getSpace()
							&& distances.size() != 0) {
						userScrolling = false;
						//表示要从零开始播放
						selectedTime = distances.get(0).startTime * 1000L;
						resetPlayback(true);
						startFirstSegment();
						return;
					}
					userScrolling = false;
					// A found index replaces recordIndex; -1 (past the last segment or no records)
					// stops playback.
					int res = findRecordIndex(selectedTime);
					if (res != -1) {
						recordIndex = res;
					}
					if (res == -1) {
						resetPlayback(true);
					} else {
						// A position in a gap before segment res jumps forward to that segment's
						// start; with segments [100,200) and [300,400) s, 250 s becomes 300 s.
						if (distances.get(res).startTime * 1000 > selectedTime) {
							selectedTime = distances.get(res).startTime * 1000;
						}
						// resumePlayback only acts in the paused state, so a stream that was
						// playing just continues at the new position.
						seekRemote(selectedTime);
						//直接恢复播放
						resumePlayback();
					}
				} else {//间隔100毫秒再次检测
					// Still moving: check again in 100 ms and remember this position for the
					// comparison.
					handler.sendMessageDelayed(handler.obtainMessage(4, scroll), 100);
					lastScrollX = scroll.getScrollX();
				}
				break;
			case 5://播放结束
				resetPlayback(true);
				break;
			case 6://选择设备
				// Posted on the first resume, and as a retry when the popup window cannot be shown
				// yet.
				showRecordPopup(super.getMiddleText());
				break;
			case 7://播放错误
				ToastUtils.showLongToastSafe(R.string.remote_playback_net_error);
				resetPlayback(true);
				break;
			case 8://没有视频可播放
				// The dialog is dropped so the next query builds a new one.
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				ToastUtils.showLongToastSafe(R.string.remote_playback_no_video_record);
				break;
			case 1://视频录像查询完成
				// The dialog object is kept for reuse by the next query; loadRecordCovers then
				// starts playback.
				if (progress != null) {
					progress.dismiss();
				}
				loadRecordCovers();
				break;
			case 2://根据设备查询视频
				// Every new query arrives here, whether from resume, the date picker or the device
				// popup. The progress dialog shows for up to 10000 ms, the segment index returns
				// to 0, and searchRecordFile clears old records before searching.
				devNode = NetDevManager.getInstance().findNode(devItem);
				if (progress == null) {
					progress = new ProgressDialogHelper(this);
				}
				progress.showMessage(R.string.in_the_load, 10000);
				recordIndex = 0;
				searchRecordFile(devItem);

				// Days with recordings are fetched separately to mark the date picker; each day is
				// stored once.
				recordDates.clear();
				NetDevManager.getInstance().getRecordDateList(devNode, new RecordListListener() {
					@Override
					public void onRecordEvents(ArrayList<CppStruct.SAvEvent> recordFile) {
						for (CppStruct.SAvEvent event : recordFile) {
							String date = formatDate(event.stBeginTime);
							if (!recordDates.contains(date)) {
								recordDates.add(date);
							}
						}
					}

					@Override
					public void onRecordListEnd() {

					}
				});
				break;
		}
	}

	@Override
	public void initViews() {
		// Created first so the listeners set up below and in later setup methods can post to it.
		handler = new PlaybackHandler(this);
		super.setMiddleTitle(R.string.main_remotePlay);
		super.setRightImage(R.drawable.add_dev_m);
		// The right image leads through showRecordPopup to message 2 once a device is picked.
		super.getRightImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecordPopup(getMiddleText());
			}
		});
		super.getLeftImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the device popup open, the left image only closes it; otherwise playback
				// stops before leaving.
				if (devPopup != null && devPopup.isShowing()) {
					devPopup.dismiss();
				} else {
					player.stopPlay();
					RemotePlayBackActivity.this.onBackPressed();
				}

			}
		});
	}

	@Override
	public void initData() {
		// Keeps the screen on while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		addDevText = (TextView) findView(R.id.add_play_back_dev);
		addDevText.setOnClickListener(this);
		findView(R.id.remote_to_capture).setOnClickListener(this);

		playButton = (ImageView) findView(R.id.remote_to_play);
		voiceCheck = (CheckBox) findView(R.id.remote_play_voice);
		playButton.setOnClickListener(this);
		voiceCheck.setOnClickListener(this);
		glContainer = (RelativeLayout) findView(R.id.openGlView);
		// Layout params for the type selector must exist before initGLViewType adds it.
		initGLTypeLayoutParams();
		// The speed panel is built before applyLayout, which copies its layout params.
		initSpeedView();
		playSpeedControl = (LinearLayout) findViewById(R.id.playSpeedControl);
		playSpeedControl.setVisibility(View.VISIBLE);
		playSpeedControl.setOnClickListener(this);
		timeContainer = (RelativeLayout) findView(R.id.timeViewCont);
		scrollView = (ObservableScrollView) findView(R.id.horizontalScrollView);
		curTimeText = (TextView) findView(R.id.curTime);
		curTimeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time popup is preloaded with the clock text, which must be in HH:mm form for
				// the parse to work.
				if (timePopup != null && !timePopup.isShowing()) {
					if (timePicker != null) {
						String[] timeSegs = curTimeText.getText().toString().trim().split(":");
						timePicker.setCurrentHour(Integer.parseInt(timeSegs[0]));
						timePicker.setCurrentMinute(Integer.parseInt(timeSegs[1]));
					}
					timePopup.showAtLocation(timeView, Gravity.BOTTOM, 0, 0);
				}

			}
		});

		initTimePicker();
		curDateText = (TextView) findView(R.id.curDate);
		curDateText.setOnClickListener(this);
		funBar = (LinearLayout) findView(R.id.remote_play_fun_bar);
		timeViewWrapper = (RelativeLayout) findView(R.id.timeViewcontainer);
		glView = (GL2JNIViewGesture) findViewById(R.id.glVideo1);
		glView.setScaleChanged(this);
		// recordBar holds one colored view per segment and is laid over the timeline in
		// timeContainer.
		recordBar = new LinearLayout(this);

		timeView = new TimeView(this);
		// timeView must exist before applyLayout, which sizes it.
		applyLayout(ScreenUtils.isLandscape());
		timeContainer.addView(timeView);
		scrollView.setScrollViewListener(this);
		setupRecordBar();

		contentFrame = (FrameLayout) findViewById(android.R.id.content);
		// Global layout changes, such as the navigation bar appearing or hiding, re-run
		// onGlobalLayout.
		contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Only GL type 5 is adjusted: the renderer's angle limits depend on whether a navigation bar
	 * exists and is shown, and on orientation. In landscape with the bar shown the Y limit is 40
	 * lower than otherwise; portrait with the bar hidden leaves the limits as they were.
	 */
	@Override
	public void onGlobalLayout() {
		int type = glView.renderer.getGLType();
		GL2JNIView.GLRenderer renderer = glView.renderer;
		switch (type) {
			case 5:
				if (NavBarUtil.hasNavBar(this)) {
					if (NavBarUtil.isNavBarShown(this)) {
						Log.i(TAG, "虚拟按键 显示");
						if (!renderer.portrait) {
							renderer.angleYMax = 586 - 40;
							renderer.angleXMax = 330;
						} else {
							renderer.angleXMax = 330;
							renderer.angleYMax = 586;
						}
					} else {
						Log.i(TAG, "虚拟按键: 隐藏");
						if (!renderer.portrait) {

							renderer.angleYMax = 586;
							renderer.angleXMax = 330;
						}
					}
				} else if (!NavBarUtil.hasNavBar(this) && !renderer.portrait) {
					renderer.angleYMax = 586;
					renderer.angleXMax = 330;
				}
				break;
		}
	}

	private void initSpeedView() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// The panel is 120 dp wide and 280 dp high; a left margin of screen width minus 120 dp
		// places it against the right edge.
		int screenWidth = display.getWidth();
		speedView = new SpeedView(this);
		int rightMargin = com.blankj.utilcode.utils.ConvertUtils.dp2px(120.0F);
		int selfHeight = com.blankj.utilcode.utils.ConvertUtils.dp2px(280.0F);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rightMargin, selfHeight);
		params.setMargins(screenWidth - rightMargin, 0, 0, 0);
		speedView.setLayoutParams(params);
		// Starts hidden because speedShown starts false.
		speedView.setVisibility(speedShown ? View.VISIBLE : View.INVISIBLE);
		speedListener = new SpeedListener();
		speedView.setSpeedListener(speedListener);
		if (glContainer != null) {
			glContainer.addView(speedView);
		}
	}


	private void initTimePicker() {
		// Builds the time popup once; confirming converts the picked hour and minute to a position
		// in milliseconds.
		View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
		timePicker = (TimePicker) contentView.findViewById(R.id.TimePicker);
		timePicker.setIs24HourView(true);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_AFTER_DESCENDANTS);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		timePopup.setOutsideTouchable(true);
		timePopup.update();
		timePopup.setTouchable(true);
		timePopup.setFocusable(true);
		timePopup.setBackgroundDrawable(new BitmapDrawable());
		timePopup.setAnimationStyle(R.style.popwin_anim_style);
		contentView.findViewById(R.id.datepicker_btcancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						timePopup.dismiss();
					}
				});
		contentView.findViewById(R.id.datepicker_btsure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Milliseconds since midnight; 23:59 gives 86 340 000, which still fits in
						// an int before widening.
						selectedTime = (timePicker.getCurrentHour() * 3600
								+ timePicker.getCurrentMinute() * 60) * 1000;
						int res = findRecordIndex(selectedTime);
						// No segment at or after this time: the timeline and clock move there and
						// playback stops, keeping the records.
						if (res == -1) {
							scrollView.scrollTo(timeView.secondsToPixels((int) (selectedTime / 1000), true) + timeView.getSpace(), 0);
							curTimeText.setText(formatTime(selectedTime));
							resetPlayback(true);
						} else {
							// Inside a gap, the position moves forward to the next segment's start
							// before seeking.
							if (distances.get(res).startTime * 1000 > selectedTime) {
								selectedTime = distances.get(res).startTime * 1000;
							}
							seekRemote(selectedTime);
						}
						timePopup.dismiss();

					}
				});
		contentView.findViewById(R.id.ll_pop).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						timePopup.dismiss();
					}
				});
	}


	@Override
	public void initListeners() {
		// events and distances must exist before RecordFetchCallback is built, because it keeps
		// these same list objects.
		events = new ArrayList<>();
		distances = new ArrayList<>();
		NetDevManager.getInstance().setResultListener(this);

		player = new RemotePlayer(glView, this);

		Calendar calendar = Calendar.getInstance();
		// Shows today until onResume loads a stored date.
		setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

		recordFetchCallback = new RecordFetchCallback(this, this.events, this.distances);
		progressTicker = new Runnable() {
			@Override
			public void run() {

				// End of stream is only checked after onReplayFinished reported code 1; a result
				// of 1 stops the poll and posts message 5.
				if (streamReady) {
					int eof = AVPlaySDK.getInstance().PlayerIsOver(player.getPlayerHandle());
					if (eof == 1) {
						handler.removeCallbacks(progressTicker);
						handler.sendEmptyMessage(5);
						return;
					}
				}

				// Non-positive times are logged and skipped; the poll continues either way.
				int currTime = AVPlaySDK.getInstance().PlayerGetCurrentTime(player.getPlayerHandle());
				if (currTime > 0) {
					// Converted to seconds into the selected day, which matches the timeline only
					// when the player reports time on the same offset-shifted scale as
					// dayStartEpoch; with currTime = dayStartEpoch + 3725 the message carries
					// 3725.
					int distance = (int) (currTime - dayStartEpoch);
					Message smsg = handler.obtainMessage();
					smsg.what = 3;
					smsg.arg2 = distance;
					handler.sendMessage(smsg);
				} else {
					Log.i(TAG, "run: PlayerGetCurrentTime is incorrect curSec:" + currTime);
				}

				// Reschedules itself; startPlayback and seekRemote remove pending runs before
				// posting it, so one chain runs at a time.
				handler.postDelayed(this, 1000);
			}
		};
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Touch-down cancels pending settle checks and marks a user scroll.
						handler.removeMessages(4);
						userScrolling = true;
						break;
					case MotionEvent.ACTION_UP:
						// Release starts the settle polling of message 4 with the touched view.
						handler.sendMessageDelayed(handler.obtainMessage(4, v), 100);
						break;
				}
				// Returns false so the scroll view still performs the scroll.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// onPause has already stored the date; clearing it below makes the next opening of this
		// screen start at today.
		super.onDestroy();
		//重置录像查询配置
		SetsSp.getInstance(this).putInt("selectYear", -1);
		SetsSp.getInstance(this).putInt("selectMonth", -1);
		SetsSp.getInstance(this).putInt("selectDay", -1);
		player.stopPlay();
		glView.setScaleChanged(null);
		// Drops pending ticks and messages so none runs against the destroyed screen.
		handler.removeCallbacksAndMessages(null);
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * In landscape the video fills the screen and the title bar, function bar and timeline are
	 * hidden; in portrait the video sits 50 dp down at 310 dp high. A height of -1 is
	 * MATCH_PARENT. The speed panel gets the same margin in both modes.
	 */
	private void applyLayout(boolean phoneFullscreen) {


		DisplayMetrics screenDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenDm);

		int glViewHeight = -1;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timeView.getTimeViewWidth(), -1);
		// glContainer's parent takes LinearLayout params; the height of 0 is replaced below.
		LinearLayout.LayoutParams glLp = new LinearLayout.LayoutParams(-1, 0);
		RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams(speedView.getLayoutParams());

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int rightMargin = com.blankj.utilcode.utils.ConvertUtils.dp2px(120.0F);
		if (phoneFullscreen) {
			getTitleBar().setVisibility(View.GONE);
			funBar.setVisibility(View.GONE);
			glLp.setMargins(0, 0, 0, 0);

			timeViewWrapper.setVisibility(View.GONE);

			if (speedView != null) {
				speedParams.setMargins(screenWidth - rightMargin, 0, 0, 0);
			}
		} else {
			getTitleBar().setVisibility(View.VISIBLE);
			funBar.setVisibility(View.VISIBLE);
			glLp.setMargins(0, com.blankj.utilcode.utils.ConvertUtils.dp2px(50.0F), 0, 0);
			glViewHeight = com.blankj.utilcode.utils.ConvertUtils.dp2px(310.0F);
			timeViewWrapper.setVisibility(View.VISIBLE);
			if (speedView != null) {
				speedParams.setMargins(screenWidth - rightMargin, 0, 0, 0);
			}
		}


		//无论如何，都要对齐到中间
		lp.setMargins(screenDm.widthPixels / 2, 0,
				screenDm.widthPixels / 2, 0);
		timeView.setLayoutParams(lp);

		glLp.height = glViewHeight;
		glContainer.setLayoutParams(glLp);

		if (speedView != null) {
			speedView.setLayoutParams(speedParams);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both device buttons open the popup anchored to the title bar.
			case R.id.add_play_back_dev:
				showRecordPopup(super.getTitleBar());
				break;

			case R.id.tsclient_right_img:
				showRecordPopup(super.getTitleBar());
				break;
			case R.id.remote_to_play:
				handlePlayButton();
				break;
			case R.id.remote_to_capture:
				// Saves the current frame into the picture media folder.
				player.saveScreenshot(AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE));
				break;
			case R.id.curDate:
				showDatePicker(curDateText, true);
				break;
			case R.id.playSpeedControl:
				speedShown = !speedShown;
				speedView.setVisibility(speedShown ? View.VISIBLE : View.INVISIBLE);
				break;
			case R.id.remote_play_voice:
				if (speedOverride) {//倍速播放情况下不让播放音频，只允许执行关闭播放音频的状态
					if (voiceCheck.isChecked()) {
						voiceCheck.setChecked(false);
						player.setAudioEnabled(false);
					}
				} else {
					// When enabling audio fails the box is unchecked again so it shows the real
					// state.
					if (voiceCheck.isChecked()) {
						if (!player.setAudioEnabled(true)) {
							voiceCheck.setChecked(false);
						}
					} else {
						player.setAudioEnabled(false);
					}
				}
				break;
			case R.id.tsclient_left_img:
				// The ticker is removed so it does not keep polling a stopped player.
				player.stopPlay();
				handler.removeCallbacks(progressTicker);
				finish();
				break;
		}
	}

	/**
	 * Sets or clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
	 */
	private void setFullscreen(boolean fullscreenFlag) {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (fullscreenFlag) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setAttributes(attrs);
	}

	/**
	 * With a replay open, seeks it to time (milliseconds into the day) on the selected date,
	 * clears the player buffer and restarts the ticker after 3 s. Without a replay handle a new
	 * replay starts from selectedTime; every caller passes selectedTime, so both paths start at
	 * the same place.
	 */
	private void seekRemote(long time) {
		if (player.getPlayHandle() != null) {
			CppStruct.STimeDay seekTime = new CppStruct.STimeDay();
			int seekSec = (int) (time / 1000);
			seekTime.year = (short) year;
			seekTime.month = (byte) month;
			seekTime.day = (byte) day;
			seekTime.hour = hoursOf(seekSec);
			seekTime.minute = minutesOf(seekSec);
			seekTime.second = secondsOf(seekSec);
			scrollView.scrollTo(timeView.secondsToPixels(seekSec, true) + timeView.getSpace(), 0);
			Log.i(TAG, "下一段或者本段seek的时间: " + formatDateTime(seekTime));
			// The device receives the position both as date fields and as offset-shifted epoch
			// seconds.
			if (NetDevManager.getInstance().replaySeek(player.getPlayHandle(), seekTime, toEpochSeconds(seekTime.year, seekTime.month, seekTime.day, seekTime.hour, seekTime.minute, seekTime.second, getTimezoneOffsetSeconds()))) {
				AVPlaySDK.getInstance().PlayerClearBuffer(player.getPlayerHandle());
				handler.removeCallbacks(progressTicker);
				handler.postDelayed(progressTicker, 3000);
			} else {
				Log.i(TAG, "seekRemotTime: fail");
			}
		} else {
			startFirstSegment();
		}

	}

	/**
	 * Draws one colored view per segment into recordBar, where each child's left margin counts
	 * from the previous child's right edge. lastOverallEnd holds that edge in pixels and lastEnd
	 * the previous segment's end in seconds. When done it starts playback at segment recordIndex.
	 */
	private void loadRecordCovers() {
		recordBar.removeAllViews();

		View recordView;
		int recordLength;
		long lastOverallEnd = 0;
		long lastEnd = 0;

		int margin;
		int coverLength;
		TimeDistance segment;
		for (int i = 0; i < distances.size(); i++) {
			segment = distances.get(i);
			long cur = segment.startTime;

			// 与上一段间隔不足一个时间单位时，与上一段衔接
			if ((cur - lastEnd) < timeView.getSecondsPerPixel()) {
				// If getSecondsPerPixel() returned 30 and the previous segment ended at 1000 s, a
				// segment starting at 1020 s is drawn from 1000 s, so no sliver of gap appears.
				cur = lastEnd;
			}

			int seekInsetX = timeView.secondsToPixels(cur, true) + timeView.getSpace();

			recordView = new View(this);
			long duration = segment.endTime - cur;
			recordLength = timeView.secondsToPixels(duration, false);
			lastEnd = segment.endTime;
			// Margin from the previous cover's right edge; the first one also includes the leading
			// padding from getSpace.
			margin = (int) (seekInsetX - lastOverallEnd);

			Log.i(TAG, String.format("DrawRecordCoverView: index:%d, last:%d, margin:%d, abs pos:%d", i, lastOverallEnd, margin, seekInsetX));
			// A negative margin means this cover overlaps the previous one in pixels, so the
			// overlap is cut from its length instead.
			if (margin < 0) {
				recordLength += margin;
				margin = 0;
			}

			LinearLayout.LayoutParams containLp = new LinearLayout.LayoutParams(recordLength, -1);
			containLp.setMargins(margin, 0, 0, 0);

			recordView.setLayoutParams(containLp);
			// Alarm segments use the alert color.
			recordView.setBackgroundColor(ContextCompat.getColor(this, segment.isAlarm ? R.color.alert_remote_playback : R.color.normal_remote_playback));
			recordBar.addView(recordView);
			coverLength = margin + recordLength;

			lastOverallEnd += coverLength;

			Log.i(TAG, String.format("DrawRecordCoverView: margin:%d, 录像长度:%dsec,画面长度:%d, bt:%d, ed:%d", margin, duration, recordLength, segment.startTime, segment.endTime));
		}
		// Guarded because startFirstSegment still runs, with the previous selectedTime, when the
		// list is empty.
		if (!distances.isEmpty()) {
			selectedTime = distances.get(recordIndex).startTime * 1000;
		}
		startFirstSegment();
	}

	/**
	 * Needs year, month and day set beforehand. It stops playback and clears all records, computes
	 * dayStartEpoch for the day's midnight (which RecordFetchCallback later subtracts), detaches
	 * callbacks from the old node and starts the search. A refused search dismisses the progress
	 * dialog and asks the user to retry.
	 */
	private void searchRecordFile(DevItem devInfo) {
		initGLViewType();
		resetPlayback(false);
		CppStruct.STimeDay searchDate = new CppStruct.STimeDay();
		searchDate.year = (short) year;
		searchDate.month = (byte) month;
		searchDate.day = (byte) day;
		dayStartEpoch = toEpochSeconds(searchDate.year, searchDate.month, searchDate.day, 0, 0, 0, getTimezoneOffsetSeconds());
		Log.i(TAG, "searchFile: " + searchDate.year + "-" + searchDate.month + "-" + searchDate.day);

		NetDevManager.getInstance().clearRecordCallbacks(devNode);
		devNode = NetDevManager.getInstance().registerDevice(devInfo);
		if (!NetDevManager.getInstance().searchRecordFile(devNode, searchDate, recordFetchCallback)) {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			ToastUtils.showLongToastSafe(R.string.reomte_playback_retry_search_record_file);
		}

	}

	/**
	 * Gives recordBar the timeline's width and the same half-screen margins as timeView so the
	 * covers line up with the time scale.
	 */
	@TargetApi(17)
	private void setupRecordBar() {
		DisplayMetrics screenDm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenDm);

		int w = timeView.getTimeViewWidth();
		RelativeLayout.LayoutParams lpBar = new RelativeLayout.LayoutParams(w, -1);
		lpBar.setMargins(screenDm.widthPixels / 2, 0, screenDm.widthPixels / 2, 0);
		lpBar.addRule(RelativeLayout.LEFT_OF);
		recordBar.setLayoutParams(lpBar);
		timeContainer.addView(recordBar);
	}

	/**
	 * Starts a replay at record on devItem after removing any running ticker, with audio set from
	 * the checkbox first. On success the clip mode is the panorama mode plus one for panorama
	 * devices and 0 otherwise, which needs devNode set; the tag becomes 1 and the ticker runs at
	 * once. On failure the video is hidden and the tag is left unchanged.
	 */
	public void startPlayback(CppStruct.STimeDay record) {
		handler.removeCallbacks(progressTicker);
		if (devItem == null || glView == null) {
			Log.i(TAG, "attachData: receiveBean or glview is empty!");
		} else {
			if (!com.blankj.utilcode.utils.NetworkUtils.isConnected()) {
				ToastUtils.showLongToastSafe(R.string.no_network);
				return;
			}
			player.setAudioEnabled(voiceCheck.isChecked());
			if (player.startPlay(devItem, record, this)) {
				AVPlaySDK.getInstance().PlayerClipVideo(player.getPlayerHandle(), devNode.isPanoramaDevice() ? devNode.getPanoramaMode() + 1 : 0, 0, 0);
				glView.setVisibility(View.VISIBLE);
				glView.setTag(1);
				playButton.setImageResource(R.drawable.pause);
				handler.postDelayed(progressTicker, 0);
				addDevText.setVisibility(View.GONE);
			} else {
				Log.i(TAG, "请求视频失败");
				glView.setVisibility(View.GONE);
			}

		}
	}


	@Override
	protected void onResume() {
		// Unless opened for the current device, the device picker appears 50 ms after the first
		// resume only.
		if (firstResume && !getIntent().getBooleanExtra("currentDevPlayback", false)) {
			handler.sendEmptyMessageDelayed(6, 50);
			firstResume = false;
		}
		// The live view hands its camera in; one chosen in the popup stays across a pause.
		if (devItem == null) {
			devItem = (DevItem) getIntent().getSerializableExtra("curdev");
		}
		glView.onResume();
		// With a device, the stored date (today for parts stored as -1) is loaded and message 2
		// repeats the search, so each resume reloads the day's records.
		if (devItem != null) {
			NetDevManager.getInstance().clearRecordCallbacks(devNode);

			Calendar cl = Calendar.getInstance();
			year = SetsSp.getInstance(this).getInt("selectYear", -1);
			if (year == -1) {
				year = cl.get(Calendar.YEAR);
			}
			month = SetsSp.getInstance(this).getInt("selectMonth", -1);
			if (month == -1) {
				month = cl.get(Calendar.MONTH) + 1;
			}
			day = SetsSp.getInstance(this).getInt("selectDay", -1);
			if (day == -1) {
				day = cl.get(Calendar.DATE);
			}
			handler.sendEmptyMessage(2);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches record callbacks and stores the date so the next resume reloads the same day.
		NetDevManager.getInstance().clearRecordCallbacks(devNode);
		SetsSp.getInstance(this).putInt("selectYear", year);
		SetsSp.getInstance(this).putInt("selectMonth", month);
		SetsSp.getInstance(this).putInt("selectDay", day);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape means full-screen video; the layout and the window flag are switched together.
		applyLayout(ScreenUtils.isLandscape());
		setFullscreen(ScreenUtils.isLandscape());
	}

	//点击系统按键的时候
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the device popup first; every other key returns true, which marks it handled
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			if (devPopup != null && devPopup.isShowing()) {
				devPopup.dismiss();
				return false;
			} else {
				player.stopPlay();
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return true;
		}
	}

	/**
	 * Opens a calendar at the month of dateView's text, which must hold three dash-separated
	 * numbers or the parse throws. With fromDevice the pick also changes the query date and posts
	 * message 2; without it only the text changes, as for the popup's date row. Days in
	 * recordDates get a red bar when a device is known.
	 */
	private void showDatePicker(final TextView dateView, final boolean fromDevice) {
		if (dateView == null) {
			return;
		}
		String date = dateView.getText().toString();
		String[] dateSplits = date.split("-");
		// Leading zeros are removed from month and day.
		dateSplits[1] = "" + Integer.valueOf(dateSplits[1]);
		dateSplits[2] = "" + Integer.valueOf(dateSplits[2]);
		date = dateSplits[0] + "-" + dateSplits[1] + "-" + dateSplits[2];

		cn.aigestudio.datepicker.bizs.themes.DPTManager.getInstance().initCalendar(new DatePickerTheme(this));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.valueOf(dateSplits[0]), Integer.valueOf(dateSplits[1]) - 1, Integer.valueOf(dateSplits[2]));
		datePicker = new DatePicker(this);
		datePicker.setFestivalDisplay(false);
		datePicker.setTodayDisplay(false);
		datePicker.setDate(Integer.parseInt(dateSplits[0]), Integer.parseInt(dateSplits[1]));
		datePicker.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);
		datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				if (fromDevice) {
					String[] dateSplits = date.split("-");
					RemotePlayBackActivity.this.year = Integer.parseInt(dateSplits[0]);
					RemotePlayBackActivity.this.month = Integer.parseInt(dateSplits[1]);
					RemotePlayBackActivity.this.day = Integer.parseInt(dateSplits[2]);
					handler.sendEmptyMessage(2);
				}
				dateView.setText(date);
				dialog.dismiss();
			}
		});


		ViewGroup.LayoutParams datePickerParam =
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
		dialog.getWindow().setContentView(datePicker, datePickerParam);
		dialog.getWindow().setGravity(Gravity.CENTER);


		if (fromDevice) {
			if (devNode != null && recordDates.size() > 0) {
				// 在有录像的日期下方画标记
				cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().clearnDATE_CACHE();
				cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().setDecorBG(recordDates);
				datePicker.setDPDecor(new cn.aigestudio.datepicker.bizs.decors.DPDecor() {
					@Override
					public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
						paint.setColor(Color.RED);
						// The bar spans the middle half of the cell's width, from about 5/7 of its
						// height down to 3/4 of it.
						canvas.drawRect(rect.left + rect.width() / 4, rect.top + rect.height() / 7 * 5, rect.right - rect.width() / 4, rect.bottom - rect.height() / 4 * 1, paint);
					}
				});
			}
		}
	}

	/**
	 * Acts on the tag: 0 plays from the start of the segment findRecordIndex gives for
	 * selectedTime, or through seekRemote when there is none; 1 pauses both the remote replay and
	 * the local player; any other value resumes.
	 */
	private void handlePlayButton() {
		int state = glView.getTag() == null ? 0 : (int) glView.getTag();

		if (state == 0) {
			int res = findRecordIndex(selectedTime);
			if (res != -1) {
				seekToRecord(findRecordIndex(selectedTime));
			} else {
				seekRemote(selectedTime);
			}
		} else if (state == 1) {//暂停远程回放
			// The icon changes only if the remote pause succeeded; a failure of the local state
			// change is just logged.
			if (NetDevManager.getInstance().replayPause(player.getPlayHandle(), true)) {
				if (AVPlaySDK.getInstance().PlayerSetPlayState(player.getPlayerHandle(), AVPlaySDK.QFPS_Pause) < 0) {
					Log.i(TAG, "PlayerSetPlayState fail !");
				}
				setPlayIcon(false);
			}
		} else {
			resumePlayback();
		}
	}


	/**
	 * Only a paused replay (tag 2) is resumed, and only if the remote side accepts; other states
	 * are left alone. The tag must already be set, as resetPlayback does.
	 */
	private void resumePlayback() {
		int state = (int) glView.getTag();
		if (state == 2 && NetDevManager.getInstance().replayPause(player.getPlayHandle(), false)) {
			if (AVPlaySDK.getInstance().PlayerSetPlayState(player.getPlayerHandle(), AVPlaySDK.QFPS_Playing) < 0) {
				Log.i(TAG, "PlayerSetPlayState fail !");
			}
			setPlayIcon(true);
		}
	}


	/**
	 * 定位到指定录像段的开头开始播放
	 */
	private boolean seekToRecord(int recordIndex) {
		// A negative index advances the stored index by one; when the stored index pointed at the
		// last segment it is first set to 0, so with three segments index 2 becomes 1.
		if (this.recordIndex == distances.size() - 1) {
			this.recordIndex = 0;
		}

		if (recordIndex < 0) {
			recordIndex = ++this.recordIndex;
		}
		this.recordIndex = recordIndex;
		if (distances.isEmpty()) {
			return false;
		} else {
			// Plays from the segment's start; returns false without playing when there are no
			// segments.
			selectedTime = distances.get(this.recordIndex).startTime * 1000L;
			startFirstSegment();
		}
		return true;
	}

	/**
	 * 根据毫秒值在录像段中获得索引
	 *
	 * @param time 毫秒
	 * @return 录像段索引，未找到时为 -1
	 */
	private int findRecordIndex(long time) {

		// Also sets recordIndex to 0 when the time is before the first segment. For segments
		// [100,200) and [300,400) s: 50 s gives 0, 150 s gives 0, 250 s (in the gap) gives 1, and
		// 400 s gives -1 because ends are exclusive and no segment follows.
		if (distances == null || distances.size() == 0 || time < 0) {
			return -1;
		}
		long selectTime = time / 1000;
		//先判断第一段
		if (selectTime < distances.get(0).startTime) {
			recordIndex = 0;
			return 0;
		}

		//判断最后一段
		if (selectTime > distances.get(distances.size() - 1).endTime) {
			return -1;
		}
		for (int i = 0; i < distances.size(); i++) {
			if (selectTime >= distances.get(i).startTime && selectTime < distances.get(i).endTime) {
				return i;
			} else if (i != distances.size() - 1 && selectTime >= distances.get(i).endTime && selectTime < distances.get(i + 1).startTime) {
				return i + 1;
			} else {
				continue;
			}
		}
		return -1;
	}

	/**
	 * Keeps the tag and the button icon in step: 1 with the pause icon while playing, 2 with the
	 * play icon while paused.
	 */
	private void setPlayIcon(boolean play) {
		if (play) {
			glView.setTag(1);
			playButton.setImageResource(R.drawable.pause);
		} else {
			glView.setTag(2);
			playButton.setImageResource(R.drawable.play);

		}
	}

	/**
	 * Stops playback and returns the screen to the stopped state (tag 0, audio off, stream not
	 * ready). With preserveRecords false it also empties events, distances and the covers, as
	 * before a new search.
	 */
	private void resetPlayback(boolean preserveRecords) {
		if (!preserveRecords) {
			events.clear();
			distances.clear();
			recordBar.removeAllViews();
		}
		player.stopPlay();
		glView.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.play);
		addDevText.setVisibility(View.VISIBLE);
		glView.setTag(0);
		player.setAudioEnabled(false);
		voiceCheck.setChecked(false);
		streamReady = false;
	}

	/**
	 * Starts a new replay at selectedTime on the selected date, after scrolling the timeline
	 * there; for example 3725000 ms gives 01:02:05.
	 */
	private void startFirstSegment() {
		long seekSec = selectedTime / 1000;
		CppStruct.STimeDay seekTime = new CppStruct.STimeDay();
		seekTime.year = (short) year;
		seekTime.month = (byte) month;
		seekTime.day = (byte) day;
		seekTime.hour = hoursOf(seekSec);
		seekTime.minute = minutesOf(seekSec);
		seekTime.second = secondsOf(seekSec);
		scrollView.scrollTo(timeView.secondsToPixels(seekSec, true) + timeView.getSpace(), 0);
		Log.i(TAG, "第一段开始的时间: " + formatDateTime(seekTime));
		startPlayback(seekTime);
	}

	/**
	 * Full-screen picker listing every stored device, with a date row preset to the current date.
	 * Picking a device takes the row's date as the query date, switches devItem and posts message
	 * 2.
	 */
	private void showRecordPopup(View dropDown) {
		View contentView = getLayoutInflater().inflate(R.layout.activity_remote_play_back, null);
		devPopup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		devPopup.setOutsideTouchable(true);

		devPopup.setBackgroundDrawable(new ColorDrawable());
		final TextView endTime = (TextView) contentView.findViewById(R.id.endTime);
		RelativeLayout endTimeRow = (RelativeLayout) contentView.findViewById(R.id.Rel_endTime);
		endTime.setText(curDateText.getText().toString());
		endTimeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(endTime, false);
			}
		});

		RecyclerView devListView = (RecyclerView) contentView.findViewById(R.id.dev_list);
		// showAtLocation can throw while the window is not ready; the popup is then retried
		// through message 6 after 100 ms, with any pending retry removed so only one is queued.
		if (!devPopup.isShowing()) {
			try {
				devPopup.showAtLocation(dropDown, Gravity.TOP, 0, 0);
			} catch (Exception e) {
				handler.removeMessages(6);
				handler.sendEmptyMessageDelayed(6, 100);
				return;
			}
		}
		contentView.findViewById(R.id.pop_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (devPopup.isShowing()) {
					devPopup.dismiss();
				}
			}
		});
		//获得所有设备数据
		org.xutils.DbManager db = DBHelper.getInstance(this);
		// If the database read fails the list stays null and is passed to the adapter as is.
		List<DevItem> devList = null;
		try {
			devList = db.findAll(DevItem.class);
		} catch (org.xutils.ex.DbException e) {
			e.printStackTrace();
		}

		DevItemAdapter devAdapter = new DevItemAdapter(R.layout.remote_dev_list_item, devList);
		devAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
				//保存选择的时间和播放
				String[] times = endTime.getText().toString().trim().split("-");
				year = Integer.parseInt(times[0]);
				month = Integer.parseInt(times[1]);
				day = Integer.parseInt(times[2]);
				curDateText.setText(endTime.getText().toString());
				//选择新的设备
				devItem = (DevItem) adapter.getItem(position);
				// The old node's record callbacks are cleared before the node is replaced.
				NetDevManager.getInstance().clearRecordCallbacks(devNode);
				devNode = NetDevManager.getInstance().findNode(devItem);
				handler.sendEmptyMessage(2);
				devPopup.dismiss();
			}
		});
		devListView.setLayoutManager(new LinearLayoutManager(this));
		devListView.addItemDecoration(new LineDecoration(this, 1));
		devListView.setAdapter(devAdapter);
	}

	/**
	 * Zero-padded form for logs; null gives the text Null.
	 */
	private String formatDateTime(CppStruct.STimeDay time) {
		if (time == null)
			return "Null";
		else
			return String.format("%d-%02d-%02d %02d:%02d:%02d", time.year, time.month, time.day, time.hour, time.minute, time.second);
	}

	/**
	 * Unpadded year-month-day, the form stored in recordDates for the date picker marks.
	 */
	private String formatDate(CppStruct.STimeDay time) {
		if (time == null)
			return "Null";
		else
			return String.format("%d-%d-%d", time.year, time.month, time.day);
	}

	/**
	 * Only hour and minute are shown; sec is not used.
	 */
	private void updateCurrentTime(int hour, int min, int sec) {
		if (curTimeText != null) {
			curTimeText.setText(String.format("%02d:%02d", hour, min));
		}
	}

	/**
	 * Sets the query date and shows it with padded month and day.
	 */
	private void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		curDateText.setText(String.format("%d-%02d-%02d", year, month, day));
	}

	/**
	 * These helpers split a count of seconds; 3725 gives 1, 2 and 5. The byte casts are wide
	 * enough for the values within one day.
	 */
	private byte hoursOf(long sec) {
		return (byte) (sec / 3600);
	}

	private byte minutesOf(long sec) {
		return (byte) ((sec % 3600) / 60);
	}


	private byte secondsOf(long sec) {
		return (byte) (sec % 60);
	}


	@Override
	public void onOperationResult(String uid, boolean success) {
	}

	/**
	 * Code 1 marks the stream ready so the ticker starts checking for its end; any other code
	 * shows a network error and resets on the UI thread, keeping the records.
	 */
	@Override
	public void onReplayFinished(int code) {
		switch (code) {
			case 1:
				streamReady = true;
				break;
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showLongToastSafe(R.string.remote_playback_net_error);
						resetPlayback(true);
					}
				});
				break;
		}

	}


	@Override
	public void onScaleChanged() {

	}

	/**
	 * Only user drags change the position. Within getSpace of either end the clock shows 00:00 and
	 * selectedTime keeps its old value; otherwise the scroll offset l is converted to seconds and
	 * stored as milliseconds.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt) {
		//如果是自动滑动，则不处理
		if (!userScrolling) {
			return;
		}
		if (l <= timeView.getSpace() || l >= timeView.getTimeViewWidth() - timeView.getSpace()) {
			curTimeText.setText(formatTime(0));
		} else {
			selectedTime = timeView.pixelsToSeconds(l) * 1000;
			Log.i(TAG, "onScrollChanged: 滑动停止对应的时间：" + selectedTime);
			curTimeText.setText(formatTime(selectedTime));
		}
	}

	/**
	 * Turns milliseconds into HH:mm; the seconds value is ignored by the two-field format. 3725000
	 * gives 01:02; negative input gives an empty string.
	 */
	private String formatTime(long time) {
		long timestamp = time / 1000;
		if (timestamp < 0) {
			return "";
		} else {
			byte hour = hoursOf(timestamp);
			byte min = minutesOf(timestamp);
			byte sec = secondsOf(timestamp);
			return String.format("%02d:%02d", hour, min, sec);
		}
	}


	/**
	 * Errors for other devices are ignored; for the current one message 7 shows a toast and resets
	 * playback.
	 */
	@Override
	public void onError(String devID, String errMsg, int errCode) {
		if (devItem != null && devItem.getDevID().equals(devID)) {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Collects one search's results into the activity's lists. It reads dayStartEpoch from the
	 * enclosing activity, so that value must be set before the search starts.
	 */
	private class RecordFetchCallback implements RecordListListener {

		private WeakReference<RemotePlayBackActivity> activityRef;
		private List<CppStruct.SAvEvent> events;
		private List<TimeDistance> distances;

		public RecordFetchCallback(RemotePlayBackActivity playBackActivity, List<CppStruct.SAvEvent> events, List<TimeDistance> distances) {
			activityRef = new WeakReference<>(playBackActivity);
			this.events = events;
			this.distances = distances;
		}

		@Override
		public void onRecordEvents(ArrayList<CppStruct.SAvEvent> recordFile) {
			Log.i(TAG, "onFetch: " + recordFile.size());
			// Each batch is appended to the shared events list.
			if (!events.contains(recordFile))
				events.addAll(recordFile);
		}

		@Override
		public void onRecordListEnd() {
			// An empty result posts message 8 and leaves distances as they were.
			if (events.size() == 0) {
				RemotePlayBackActivity activity = activityRef.get();
				if (activity != null && activity.getPlaybackHandler() != null) {
					activity.getPlaybackHandler().sendEmptyMessage(8);
				}
				return;
			}
			this.distances.clear();
			TimeDistance segment;
			for (int i = 0; i < events.size(); i++) {
				segment = new TimeDistance();
				Log.i(TAG, "onEnd: " + i + "开始时间 --> " + formatDateTime(events.get(i).stBeginTime));
				Log.i(TAG, "onEnd: " + i + "结束时间 --> " + formatDateTime(events.get(i).stEndTime));
				Log.i(TAG, "onEnd: ---------------------------------------");

				// Each segment is rebuilt in event order as seconds from the day's midnight; an
				// event from 01:00:00 to 01:30:00 gives 3600 to 5400.
				segment.startTime = toEpochSeconds(events.get(i).stBeginTime, getTimezoneOffsetSeconds()) - dayStartEpoch;
				segment.endTime = toEpochSeconds(events.get(i).stEndTime, getTimezoneOffsetSeconds()) - dayStartEpoch;
				// Any non-zero event code counts as an alarm recording.
				segment.isAlarm = events.get(i).event != 0;
				distances.add(segment);
			}
			// Message 1 then draws the covers and starts playback on the UI thread.
			RemotePlayBackActivity activity = activityRef.get();
			if (activity != null && activity.getPlaybackHandler() != null) {
				activity.getPlaybackHandler().sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Applies a picked speed only while playing (tag 1), sending normal speed as QFPS_Playing. Any
	 * other speed sets speedOverride and forces audio off. The panel hides after every pick.
	 */
	private class SpeedListener implements SpeedView.SpeedChangeListener {
		@Override
		public void onSpeedChanged(int speed) {
			Log.i("sppedInfo", String.valueOf(speed));
			if (glView.getTag() != null && (int) glView.getTag() == 1) {

				if (speed == AVPlaySDK.QFPS_PLayNormal) {
					speed = AVPlaySDK.QFPS_Playing;

				}
				if (AVPlaySDK.getInstance().PlayerSetPlayState(player.getPlayerHandle(), speed) < 0) {
					Log.i("PLaySpeed", "QFPS_SlowOrQuick fail !");
				}
				if (speed == AVPlaySDK.QFPS_Playing || speed == AVPlaySDK.QFPS_PLayNormal) {
					speedOverride = false;
				} else {
					speedOverride = true;
					player.setAudioEnabled(false);
					voiceCheck.setChecked(false);
				}

			}
			speedView.setVisibility(View.INVISIBLE);
		}
	}

	//初始化GLType相关参数
	private void initGLTypeLayoutParams() {
		// Places the type selector at the bottom-right of the video with a 10 dp right margin.
		glTypeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		glTypeParams.setMargins(0, 0, StatusBarUtils.dp2px(this, 10.0F), 0);
		glTypeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		glTypeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/**
	 * Uses devNode as set by message 2, so it runs after that lookup. The selector view is created
	 * and added only once, then updated with the new type each time.
	 */
	public void initGLViewType() {
		if (devNode != null) {
			if (devNode.isPanoramaDevice()) {
				glType = devNode.getPanoramaMode();
			} else {
				glType = -1;
			}
		} else {
			glType = -1;
		}

		//类型赋值给引擎
		glView.renderer.setGLTypeForState(glType);

		//预览下选择显示哪种类型
		Log.i(TAG, "glViewTypeInit: " + glType);
		if (glTypeView == null) {
			glTypeView = new TsappGLViewType(this);
			glContainer.addView(glTypeView, glTypeParams);
		}
		glTypeView.setUiGLView(glView);
		glTypeView.setGLType(glType);
		glTypeView.applyType();
	}

	/**
	 * Holds the activity weakly and drops messages once it is gone; otherwise every message goes
	 * to dispatchMessage.
	 */
	private static class PlaybackHandler extends Handler {

		private WeakReference<RemotePlayBackActivity> activityRef;

		public PlaybackHandler(RemotePlayBackActivity playBackActivity) {
			activityRef = new WeakReference<>(playBackActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RemotePlayBackActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}

}
