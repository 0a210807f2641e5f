/*
 * Shows live video from one networked device and gives on-screen controls for it. onCreate finds
 * the device from the intent and builds the views. onResume opens a PlaybackSession, which creates
 * an AVPlaySDK port, and then NetDevManager opens the AV stream into it. The first decoded frame
 * posts a message through UiHandler that swaps the loading text for the GL view. Camera moves
 * (rocker, zoom and focus buttons, GL drags), talk, sound, capture, recording, flips, light and
 * stream quality all use currentDevice and the session handle. Replies from the device come back
 * through onMessage, and turning the screen moves views between the normal layout and the
 * fullscreen bar.
 */
package com.vs98.tsapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.adapter.ResourceGridAdapter;
import com.vs98.tsapp.adapter.YuvViewPagerAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LightControlView;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PTZview;
import com.vs98.tsapp.others.PermissionDialog;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.tsapp.others.TsappGLViewType;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.AudioHelper;
import com.vs98.tsapp.util.CircleBitmap;
import com.vs98.tsapp.util.InputValidator;
import com.vs98.tsapp.util.NavBarUtil;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.SharedPrefUtils;
import com.vs98.tsapp.util.StatusBarUtils;
import com.vs98.tsapp.widget.MyHorizontalScroll;
import com.vs98.tsapp.widget.MyImageView;
import com.vs98.tsapp.widget.MyRockerView;
import com.vs98.tsapp.widget.PtzTouchHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for most views: onClick serves both the normal and the
 * fullscreen button of each pair, and onTouch serves the four zoom and focus buttons. It also
 * receives layout, GL scale, device message, result and talk callbacks.
 */
@SuppressLint("SimpleDateFormat")
public class MainYuvShowUI extends Activity
		implements
			View.OnClickListener,
			View.OnTouchListener,
			ViewTreeObserver.OnGlobalLayoutListener,
			GL2JNIViewGesture.ScaleChangedListener,
			NetDevManager.MessageListener,
			NetDevManager.ResultListener,
			NetDevManager.TalkListener {

	// ============================================================
	// 常量定义
	// ============================================================
	private final int stateLoading = 222;
	/**
	 * Any state other than stateLoading makes showLoadingState show the video; this is the value
	 * passed once the first frame has arrived.
	 */
	private final int stateVideo = 333;
	/**
	 * Posted once per session, from the bitmap callback on the first decoded frame.
	 */
	private final int msgVideoReady = 111;
	/**
	 * Posted 3000 ms after openAVStream succeeds. Its handler starts the bit-rate refresh and
	 * resumes talk and recording that were active before a restart.
	 */
	private final int msgVideoTimeout = 112;
	private final int msgStatsStop = 153;
	/**
	 * Re-posts itself every 2000 ms, so the bit-rate text keeps refreshing until stopPlayback
	 * removes it.
	 */
	private final int msgStatsRefresh = 151;
	/**
	 * The error codes share the Handler "what" space with the messages above; 1 and 3 do not
	 * collide with 111–153.
	 */
	private final int errorLoginCode = 1;
	private final int errorVideoCode = 3;

	// ============================================================
	// 核心字段（按类型->功能分组）
	// ============================================================

	// -- 设备与播放 --
	private NetDevManager deviceManager;
	private AVPlaySDK player;
	private NetDevManager.DeviceNode currentDevice;
	/**
	 * True means decode mode 0. loadDecodeMode and the stream popup set it, and the popup
	 * highlights the matching option.
	 */
	private boolean isHdStream = true;
	/**
	 * Keeps msgVideoReady to one post per session; stopPlayback resets it.
	 */
	private boolean firstFrameReceived = false;

	// -- OpenGL 渲染 --
	public GL2JNIViewGesture glView;
	/**
	 * Created once, in initGlView, and placed at the bottom right of the GL container using
	 * glViewParams.
	 */
	private TsappGLViewType glViewTypeHelper;
	private RelativeLayout openGlContainer;
	private RelativeLayout.LayoutParams glViewParams;

	// -- 状态缓存 --
	private St_SInfoEx remoteInfo;
	/**
	 * The last video-mode reply (message 883). The flip buttons XOR bits into it and send it back,
	 * so flips do nothing until a reply has arrived.
	 */
	private CppStruct.SMsgAVIoctrlGetVideoModeResp videoModeResp;

	// -- 弹窗 --
	private PopupWindow popupMenu;
	private PopupWindow modePopup;
	/**
	 * -1 for a non-panorama device and the panorama mode otherwise; layoutFullscreenBottom sets 3
	 * for a device that has no PTZ. Saved picture and video records store it, and
	 * captureScreenshot crops to a circle when it is 0 or more.
	 */
	private int glViewType = -1;

	// -- UI 组件 --
	private TextView titleText;
	private TextView leftTitleText;
	/**
	 * Each control exists twice, once in the portrait bar and once in the fullscreen bar. The code
	 * keeps both members of a pair in the same selected state, and several checks read either one.
	 */
	private LinearLayout talkButton, talkFullscreenButton;
	private LinearLayout luVideoButton, luVideoFullscreenButton;
	private LinearLayout captureButton, captureFullscreenButton;
	private LinearLayout playSoundButton, playSoundFullscreenButton;
	private LinearLayout codeButton, codeFullscreenButton;
	private LinearLayout playbackButton, playbackFullscreenButton;
	private LinearLayout horiFlipButton, horiFlipFullscreenButton;
	private LinearLayout vertiFlipButton, vertiFlipFullscreenButton;
	private LinearLayout ledOptionButton, ledOptionFullscreenButton;
	private LinearLayout enclosureButton, enclosureFullscreenButton;
	private LinearLayout anthDetecFullscreenButton;
	private LinearLayout ptzFullscreenButton;
	LinearLayout menuButton;
	LinearLayout typeMenuLayout;
	private TextView lightButton;
	private Button focusReduButton;
	private Button ptzButton;
	private Button autoButton;
	private Button zoomAddButton, zoomReduButton, focusAddButton;
	private TextView loadingText;
	private ProgressBar loadingProgress;
	private LinearLayout zoomSelectLayout, focusSelectLayout;

	// -- 全屏底部栏 --
	private View fullscreenBottomView;
	private RelativeLayout bottomFullscreenLayout;
	private RelativeLayout fullscreenContainer;
	private LinearLayout bottomLayout;

	// -- 信息显示 --
	private TextView devInfoText;
	private TextView devFlowText;
	private View devInfoView;
	TextView btn1Text, btn2Text, btn3Text, btn4Text;
	TextView btn5Text, btn6Text, btn7Text, btn8Text;

	// -- PTZ / 灯光 --
	private PTZview ptzView;
	private LightControlView lightView;
	private MyRockerView rockerView;
	/**
	 * Set to null in onDestroy. The rocker, the zoom buttons and PtzRepeatTask check it for null
	 * first.
	 */
	private PtzControlListener ptzListener;
	private LightControlListener lightListener;
	/**
	 * Turns drags on the GL view into PTZ commands. updateGestureListener enables it only at zoom
	 * 1 on a non-panorama PTZ device.
	 */
	private PtzTouchHandler ptzGesture;

	// -- 中心布局 --
	private FrameLayout contentFrame;
	private RelativeLayout ctrlInfoLayout;
	private RelativeLayout centerLayout;
	RelativeLayout menuContainer;

	// -- 菜单 --
	MyImageView menuImage;
	RadioGroup modeRadioGroup;
	RadioButton homeRadio, discoveryRadio, attentionRadio;
	private MyImageView anthDetecFullscreenImage;
	private MyImageView ptzFullscreenImage;

	// -- 主界面 ViewPager --
	private ViewPager viewPager;
	private YuvViewPagerAdapter viewPagerAdapter;
	private List<View> pageViews;
	private LinearLayout pageIndicator;
	private RecyclerView pointRecycler;
	private ResourceGridAdapter pointAdapter;
	private MyHorizontalScroll funBarScroll;
	private List<Integer> pointImages;

	// -- PTZ 点击处理 --
	private MyRockerView.Direction lastRockerDirection = null;
	private long rockerStartTime = 0;
	private long rockerEndTime = 0;
	/**
	 * Measured size of the stream popup, used to centre it above its button.
	 */
	private int popupHeight, popupWidth;
	/**
	 * Only a view whose id is btn_ptz is acted on. It toggles that button's selected state and, on
	 * a PTZ device, the visibility of the PTZ panel.
	 */
	private View.OnClickListener ptzClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ptz) {
				if (v.isSelected()) {
					v.setSelected(false);
					if (currentDevice.hasPtz()) {
						onLightStateChanged(View.GONE);
						ptzView.setVisibility(View.GONE);
					}
				} else {
					v.setSelected(true);
					if (currentDevice.hasPtz()) {
						onLightStateChanged(View.VISIBLE);
						ptzView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	// -- 定时器/任务 --
	private Timer secondaryTimer;
	/**
	 * At most one timer exists at a time. startPtzRepeat cancels the previous timer before making
	 * a new one, and the timer thread is what sends the repeated PTZ commands.
	 */
	private Timer ptzRepeatTimer;
	/**
	 * Handed to openAVStream so stream data reaches the player. It is cleared in stopPlayback.
	 */
	private PlayerInputCallback streamCallback;

	// -- 录像状态 --
	boolean recordingActive;
	/**
	 * Start time of the current recording. It is stored in the VideoModel, and also turned into a
	 * day number there.
	 */
	long recordStartTime = 0;
	/**
	 * Both paths share one timestamp name. The video goes to the video directory and its thumbnail
	 * goes to the video-picture directory.
	 */
	String videoFilePath, videoPicPath;

	// -- 权限标记 --
	private boolean permissionDeniedOnce;
	/**
	 * The first audio buffer of a session starts playback with its format, and later buffers are
	 * written. stopPlayback and stopTalkAndAudio reset it.
	 */
	private boolean audioStarted = false;
	/**
	 * Set by the stream popup before it restarts playback, and read once by msgVideoTimeout.
	 */
	private boolean talkWasActive;

	// -- UI 事件 --
	private UiHandler uiHandler = new UiHandler(this);
	/**
	 * The same reference object is added and removed, so contains and remove in the app-wide list
	 * match by identity.
	 */
	private final WeakReference<Activity> selfRef = new WeakReference<Activity>(this);

	private NetworkBroadcastReceiverHelper networkReceiver;
	/**
	 * Double-tap state for the fullscreen bar; see the touch listener in initFullscreenBottomView.
	 */
	private int clickCount = 0;
	private long firstClickTime = 0;
	private long secondClickTime = 0;
	private long lastTouchDownTime = 0;
	private long lastTouchUpTime = 0;

	/**
	 * One instance is shared by both talk buttons, so a touch on either one toggles the same talk
	 * session.
	 */
	private TalkTouchListener talkTouchListener;

	// ============================================================
	// Handler（弱引用防泄漏）
	// ============================================================
	private static class UiHandler extends Handler {
		private final WeakReference<MainYuvShowUI> activityRef;

		public UiHandler(MainYuvShowUI activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		/**
		 * The activity is held only weakly, so queued messages do not keep it alive. A message
		 * that arrives after it has been collected is dropped, and the rest go to dispatchMessage
		 * by their "what" value.
		 */
		@Override
		public void handleMessage(Message msg) {
			MainYuvShowUI activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg.what);
			}
		}
	}

	/**
	 * 播放会话管理
	 */
	public final class PlaybackSession {
		/**
		 * INVALID_PORT while idle; isPlaying and stop test against it.
		 */
		private long playerHandle = AVPlaySDK.INVALID_PORT;
		private String devId;
		private boolean ready;
		/**
		 * Set true at the end of start and false by stop. Capture requires it to be true.
		 */
		private boolean audioReady;

		public long getPlayerHandle() {
			return playerHandle;
		}

		public String getDevId() {
			return devId;
		}

		public boolean isPlaying() {
			return playerHandle != AVPlaySDK.INVALID_PORT;
		}

		public boolean isReadyForCapture() {
			return isPlaying() && audioReady;
		}

		/**
		 * Calls stop first, so only one player port is ever live. It then creates a port in
		 * realtime-stream mode, plays it with a frame callback and an audio callback, and points
		 * the renderer at that port and its init data.
		 */
		public void start(String id, byte[] initData) {
			stop();
			devId = id;
			ready = false;
			audioReady = false;

			playerHandle = player.PlayerCreate();
			player.PlayerSetPlayMode(getPlayerHandle(), AVPlaySDK.QF_PM_REALTIME_STREAM);
			// Called for every decoded frame. It posts msgVideoReady only on the first one and
			// updates the texture size every time, so a change of resolution reaches the renderer.
			player.PlayerPlayJ(getPlayerHandle(), new AVPlaySDK.CBOnBitmap() {
				@Override
				public void onData(int width, int height) {
					if (!firstFrameReceived) {
						firstFrameReceived = true;
						uiHandler.sendEmptyMessage(msgVideoReady);
					}
					glView.renderer.setTextureSize(width, height);
				}
			}, new AVPlaySDK.CBOnAudioPlay() {
				// The first buffer only starts playback with its sample rate, bit width and
				// channel count; that buffer's bytes are not written. Each later buffer is written
				// to the port's playback.
				@Override
				public void onData(byte[] data, int len, int sampleRate, int bitWidth, int channels) {
					if (!audioStarted) {
						AudioEchoProcessor.getInstance().startPlayback(
								playbackSession.getPlayerHandle(), sampleRate, bitWidth,
								channels);
						audioStarted = true;
					} else {
						AudioEchoProcessor.getInstance().writePlayback(
								playbackSession.getPlayerHandle(), data, len);
					}
				}
			});
			// A copy of the init data goes to the renderer, so later changes to the device's array
			// do not reach it. Null clears any data left from an earlier session.
			if (initData != null) {
				glView.renderer.initData = Arrays.copyOfRange(initData, 0,
						initData.length);
			} else {
				glView.renderer.initData = null;
			}
			glView.renderer.playerPort = playerHandle;
			setAudioReady(true);
		}

		/**
		 * Clears the renderer and detaches it from the port before the port is stopped and
		 * destroyed. It also removes a pending msgVideoReady, so an old session cannot show the GL
		 * view after a stop.
		 */
		public void stop() {
			audioReady = false;
			ready = false;
			glView.renderer.requestClear();
			glView.renderer.playerPort = AVPlaySDK.INVALID_PORT;
			if (playerHandle != AVPlaySDK.INVALID_PORT) {
				player.PlayerStopJ(playerHandle);
				player.PlayerDestroyJ(playerHandle);
				playerHandle = AVPlaySDK.INVALID_PORT;
			}
			uiHandler.removeMessages(msgVideoReady);
		}

		public boolean isReady() {
			return ready;
		}

		public void setReady(boolean ready) {
			this.ready = ready;
		}

		public void setAudioReady(boolean audioReady) {
			this.audioReady = audioReady;
		}
	}

	/**
	 * 对讲触摸监听
	 */
	public final class TalkTouchListener implements View.OnTouchListener {
		/**
		 * When RECORD_AUDIO is missing it asks for it (request code 3, handled in
		 * onRequestPermissionsResult) and still goes on with the touch. On ACTION_DOWN it toggles
		 * talk; every other action returns false.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if (ContextCompat.checkSelfPermission(MainYuvShowUI.this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				if (permissionDeniedOnce) {
					PermissionDialog.getInstance()
							.buildDialog(MainYuvShowUI.this,
									R.string.allow_record_audio_hint, 0)
							.show();
				} else {
					ActivityCompat.requestPermissions(MainYuvShowUI.this,
							new String[]{Manifest.permission.RECORD_AUDIO},
							3);
				}
			}
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Talk counts as on only when both buttons are selected; setFullscreen copies the
				// state across so they stay equal.
				if (talkButton.isSelected() && talkFullscreenButton.isSelected()) {
					if (currentDevice.hasAudioOut()) {
						talkButton.setSelected(false);
						talkFullscreenButton.setSelected(false);
						deviceManager.stopTalk(currentDevice);
						showToast(R.string.playView_close_talk);
					}
					return true;
				}
				if (!currentDevice.hasAudioOut()) {
					ToastUtils.showLongToastSafe(R.string.playView_noSupportTalk);
					return true;
				}
				// Passing the activity as TalkListener means onTalkState starts microphone capture
				// once the device side is ready.
				deviceManager.startTalk(currentDevice, MainYuvShowUI.this);
				showToast(R.string.playView_open_talk);
				talkButton.setSelected(true);
				talkFullscreenButton.setSelected(true);
				return true;
			}
			return false;
		}
	}

	/**
	 * PTZ 控制监听
	 */
	private class PtzControlListener implements PtzTouchHandler.PtzCommandListener {
		/**
		 * The speed is narrowed to a byte; the repeat task passes 40. Op 0 with speed 0 is what
		 * each release sends to stop movement.
		 */
		@Override
		public void sendCommand(int op, int speed, int direction) {
			if (!currentDevice.hasPtz()) {
				showToast(R.string.no_zc_yuntai);
				return;
			}
			deviceManager.sendPtzCmd(currentDevice, op, (byte) speed,
					direction);
		}
	}

	/**
	 * 灯光控制监听
	 */
	private class LightControlListener implements LightControlView.LevelListener {
		/**
		 * Sends the chosen level as command 2230, but only while the device is online. The reply,
		 * message 2231, shows a success or failure toast in onMessage.
		 */
		@Override
		public void onLevelChanged(int level) {
			if (currentDevice.isOnline()) {
				CppStruct.SMsgAVIoctrlLightCmdReq req = new CppStruct.SMsgAVIoctrlLightCmdReq();
				req.control = level;
				deviceManager.sendControl(currentDevice, 2230,
						CppStruct.toBuffer(req));
			} else {
				showToast( R.string.deviceoff);
			}
		}
	}

	/**
	 * PTZ 重复命令定时任务
	 */
	private class PtzRepeatTask extends TimerTask {
		private WeakReference<MainYuvShowUI> activityRef;
		private int ptzCommand;

		/**
		 * If the activity is null, activityRef stays null and run does nothing.
		 */
		public PtzRepeatTask(int command, MainYuvShowUI activity) {
			if (activity != null) {
				this.activityRef = new WeakReference<>(activity);
				this.ptzCommand = command;
			}
		}

		/**
		 * Runs on the Timer's own thread every 500 ms and re-sends the same op at speed 40 for as
		 * long as the timer lives.
		 */
		@Override
		public void run() {
			if (activityRef == null) return;
			MainYuvShowUI activity = activityRef.get();
			if (activity != null && activity.ptzListener != null) {
				activity.ptzListener.sendCommand(ptzCommand, 40, 0);
			}
		}
	}

	// ============================================================
	// onCreate
	// ============================================================
	@TargetApi(16)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The audio mode is switched before any view exists; onCreate does not switch it back.
		AudioHelper.switchAudioMode(this, true);
		LayoutInflater inflater = LayoutInflater.from(this);

		// The reference is registered only once, even if onCreate runs again with the same
		// instance.
		if (!MyAppLication.activities.contains(selfRef)) {
			MyAppLication.activities.add(selfRef);
		}

		Configuration config = getResources().getConfiguration();
		// One fifth of the screen width in portrait, or of the height in landscape, so five
		// fixed-width buttons fill a row. For example, a width of 1080 px gives 216 px per button.
		int buttonWidth = InputValidator.getScreenWidth(this) / 5;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			buttonWidth = InputValidator.getScreenHeight(this) / 5;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarUtils.setColor(this, R.color.app_main_bg);
		setContentView(R.layout.main_yuv_view_ui);

		// 初始化 content 容器并注册全局布局监听
		contentFrame = (FrameLayout) findViewById(android.R.id.content);
		// onGlobalLayout then adjusts the panorama angle limits whenever the layout changes, for
		// example when the navigation bar shows or hides.
		contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// 初始化工具库
		com.blankj.utilcode.utils.Utils.init(this);

		deviceManager = NetDevManager.getInstance();
		player = AVPlaySDK.getInstance();
		titleText = (TextView) findViewById(R.id.tv_title1);
		leftTitleText = (TextView) findViewById(R.id.tv_left_title);
		leftTitleText.setOnClickListener(this);
		centerLayout = (RelativeLayout) findViewById(R.id.rl_center);
		ctrlInfoLayout = (RelativeLayout) findViewById(R.id.llCtrlInfo);
		Drawable backDrawable = getResources()
				.getDrawable(R.drawable.ic_chevron_left_black_24dp);
		// The back arrow is drawn at a quarter of its size; for example, a 96 px drawable becomes
		// 24 px.
		int iw = backDrawable.getIntrinsicWidth() / 4;
		int ih = backDrawable.getIntrinsicHeight() / 4;
		backDrawable.setBounds(0, 0, iw, ih);
		leftTitleText.setCompoundDrawables(backDrawable, null, null, null);
		findViewById(R.id.iv_right_title).setOnClickListener(this);

		// ---- 底部快捷按钮 ----
		codeButton = (LinearLayout) findViewById(R.id.code);
		codeButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		codeButton.setOnClickListener(this);
		captureButton = (LinearLayout) findViewById(R.id.Capture);
		captureButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		captureButton.setOnClickListener(this);
		// ---- OpenGL 视图 ----
		glView = (GL2JNIViewGesture) findViewById(R.id.glVideo1);
		glView.setScaleChanged(this);
		openGlContainer = (RelativeLayout) findViewById(R.id.openGlView);
		lightButton = (TextView) findViewById(R.id.btn_light);
		lightButton.setOnClickListener(this);
		// Order matters here. initDevInfoView needs openGlContainer, initPtzView needs
		// ctrlInfoLayout, and initFullscreenBottomView creates talkFullscreenButton, which is used
		// a few lines below.
		initGlViewParams();
		initPtzLayout();
		initPtzView();
		initDevInfoView();
		initFullscreenBottomView();

		// ---- 底部更多按钮 ----
		horiFlipButton = (LinearLayout) findViewById(R.id.horiFlip);
		horiFlipButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		horiFlipButton.setOnClickListener(this);
		playbackButton = (LinearLayout) findViewById(R.id.playback);
		playbackButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		playbackButton.setOnClickListener(this);
		ledOptionButton = (LinearLayout) findViewById(R.id.led_option);
		ledOptionButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		enclosureButton = (LinearLayout) findViewById(R.id.enclosurell);
		enclosureButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		ledOptionButton.setOnClickListener(this);
		enclosureButton.setOnClickListener(this);
		vertiFlipButton = (LinearLayout) findViewById(R.id.vertiFlip);
		vertiFlipButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		vertiFlipButton.setOnClickListener(this);
		luVideoButton = (LinearLayout) findViewById(R.id.lu_video);
		luVideoButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		luVideoButton.setOnClickListener(this);
		playSoundButton = (LinearLayout) findViewById(R.id.play_sound);
		playSoundButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		playSoundButton.setOnClickListener(this);
		talkTouchListener = new TalkTouchListener();
		talkButton = (LinearLayout) findViewById(R.id.btn_talk);
		talkButton.setLayoutParams(
				new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		// The talk buttons take touch events rather than clicks, so talk toggles on finger-down.
		talkButton.setOnTouchListener(talkTouchListener);
		talkFullscreenButton.setOnTouchListener(talkTouchListener);

		// ---- 加载提示 ----
		loadingText = (TextView) findViewById(R.id.In_the_load);
		loadingProgress = (ProgressBar) findViewById(R.id.progressBar_loading);

		// ---- ViewPager ----
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageViews = new LinkedList<>();
		rockerView = (MyRockerView) findViewById(R.id.myRockerView);
		pageIndicator = (LinearLayout) findViewById(R.id.viewpager_point);
		// ---- ZoomPad ----
		zoomAddButton = (Button) findViewById(R.id.iv_zoom_add);
		zoomReduButton = (Button) findViewById(R.id.iv_zoom_redu);
		focusAddButton = (Button) findViewById(R.id.iv_focus_add);
		focusReduButton = (Button) findViewById(R.id.iv_focus_redu);
		zoomSelectLayout = (LinearLayout) findViewById(R.id.zoom_select);
		focusSelectLayout = (LinearLayout) findViewById(R.id.focus_select);
		autoButton = (Button) findViewById(R.id.btn_zidong);
		autoButton.setOnClickListener(ptzClickListener);
		// Each tag is the PTZ op that onTouch sends while the button is held: 14 and 15 for zoom,
		// 16 and 17 for focus.
		zoomAddButton.setTag(14);
		zoomReduButton.setTag(15);
		focusAddButton.setTag(16);
		focusReduButton.setTag(17);
		zoomAddButton.setOnTouchListener(this);
		zoomReduButton.setOnTouchListener(this);
		focusAddButton.setOnTouchListener(this);
		focusReduButton.setOnTouchListener(this);
		ptzButton = (Button) findViewById(R.id.btn_ptz);
		ptzButton.setOnClickListener(ptzClickListener);

		// The list starts empty and nothing in this class adds pages, so the pager shows no pages.
		viewPagerAdapter = new YuvViewPagerAdapter(pageViews);
		viewPager.setAdapter(viewPagerAdapter);

		// ---- RecyclerView 指示器 ----
		pointImages = new LinkedList<>();
		pointImages.add(R.drawable.record);
		pointImages.add(R.drawable.record);
		pointImages.add(R.drawable.record);
		pointImages.add(R.drawable.record);
		pointImages.add(R.drawable.record);

		pointRecycler = (RecyclerView) findViewById(R.id.recyclerView);
		pointAdapter = new ResourceGridAdapter(pointImages, this);
		pointRecycler.setLayoutManager(
				new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		pointRecycler.setAdapter(pointAdapter);

		funBarScroll = (MyHorizontalScroll) findViewById(R.id.fun_bar_box);
		final Drawable buttonSelect = getResources()
				.getDrawable(R.drawable.point_select);
		final Drawable buttonUnselect = getResources()
				.getDrawable(R.drawable.point_unselect);


		// All dots are first reset to unselected, then the dot at the new position is selected, so
		// exactly one dot is highlighted when the position has a dot.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int count = pageIndicator.getChildCount();
				for (int i = 0; i < count; i++) {
					pageIndicator.getChildAt(i).setBackground(buttonUnselect);
					if (i == position) {
						pageIndicator.getChildAt(i)
								.setBackground(buttonSelect);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		rockerView.setCallBackMode(MyRockerView.CallBackMode.CALL_BACK_MODE_MOVE);
		if (rockerView != null) {
			// With this mode only the four straight directions get their own op: right 3, left 7,
			// up 5, down 1. Any diagonal keeps the default of 7.
			rockerView.setOnShakeListener(MyRockerView.DirectionMode.DIRECTION_4_ROTATE_45,

					new MyRockerView.RockerListener() {
						@Override
						public void onStart() {
							Log.d("MainYuvShowUI", "摇动开始");
						}

						@Override
						public void onDirection(MyRockerView.Direction direction) {
							String sh = directionName(direction);
							int op = 7;
							switch (direction) {

								case DIRECTION_RIGHT :
									op = 3;
									break;
								case DIRECTION_LEFT :
									op = 7;
									break;

								case DIRECTION_UP :
									op = 5;
									break;

								case DIRECTION_DOWN :
									op = 1;
									break;

								default :
									break;
							}
							if (ptzListener != null) {
								// The move callback fires repeatedly for the same direction.
								// Restarting only on a change keeps one timer per direction and
								// avoids a burst of immediate sends.
								if (lastRockerDirection != direction) {
									stopPtzRepeat();
									startPtzRepeat(op);
								}
								lastRockerDirection = direction;

							}
						}

						@Override
						public void onFinish() {
							// The timer is stopped before the stop command (op 0) is sent, so no
							// queued repeat can follow the stop.
							stopPtzRepeat();
							if (ptzListener != null) {
								Log.d("MainYuvShowUI", "摇动结束");
								ptzListener.sendCommand(0, 0, 0);
								lastRockerDirection = null;
							}
						}
					});
		}

		// A DevItem from an alert takes priority over the devID extra. Only the devID path checks
		// for a missing device and closes the activity.
		DevItem devItem = (DevItem) getIntent()
				.getSerializableExtra("alert_msg_dev");
		if (devItem != null) {
			currentDevice = deviceManager.findNode(devItem);
		} else {
			currentDevice = deviceManager
					.findNode(getIntent().getStringExtra("devID"));
			if (currentDevice == null) {
				new ProgressDialogHelper(this);
				finish();
				return;
			}
		}

		// The listeners are created only after currentDevice is known, and updateGestureListener
		// below needs both ptzGesture and currentDevice.
		ptzListener = new PtzControlListener();
		lightListener = new LightControlListener();
		ptzGesture = new PtzTouchHandler(glView);
		ptzView.setListener(ptzListener);

		updateGestureListener();
		deviceManager.setMessageListener(this);

		initGlView();

		// Panorama devices hide the stream-quality, flip, LED and enclosure controls. Other
		// devices show or hide light, PTZ, zoom, LED and enclosure controls according to their
		// capabilities.
		if (currentDevice.isPanoramaDevice()) {
			codeButton.setVisibility(View.GONE);
			centerLayout.setVisibility(View.GONE);
			vertiFlipButton.setVisibility(View.GONE);
			horiFlipButton.setVisibility(View.GONE);
			ledOptionButton.setVisibility(View.GONE);
			enclosureButton.setVisibility(View.GONE);
		} else {
			if (currentDevice.hasLight()) {
				lightButton.setVisibility(View.VISIBLE);
				initLightView();
			}
			if (!currentDevice.hasPtz()) {
				rockerView.setVisibility(View.GONE);
				autoButton.setVisibility(View.GONE);
				ptzButton.setVisibility(View.GONE);
			}
			if (currentDevice.isSupportZoom()) {
				focusSelectLayout.setVisibility(View.VISIBLE);
				zoomSelectLayout.setVisibility(View.VISIBLE);
			} else {
				focusSelectLayout.setVisibility(View.INVISIBLE);
				zoomSelectLayout.setVisibility(View.INVISIBLE);
			}
			if (!currentDevice.isSupportLed())
				ledOptionButton.setVisibility(View.GONE);
			if (!currentDevice.isSupportEnclosure())
				enclosureButton.setVisibility(View.GONE);
		}

		// One dot for each five children of the function bar. For example, 10 children give 2
		// dots; fewer than 5 give 2 dots, or 0 on a panorama device.
		int number = funBarScroll.getChildCount() / 5;
		Log.d("数量", "" + number);
		int count = 0;
		if (number == 0) {
			count = 2;
			if (currentDevice.isPanoramaDevice())
				count = 0;
		} else {
			count = number;
		}
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
					ConvertUtils.dp2px(6), ConvertUtils.dp2px(6));
			paramsImage.leftMargin = ConvertUtils.dp2px(5);
			if (i == 0) {
				image.setBackground(buttonSelect);
			} else {
				image.setBackground(buttonUnselect);
			}
			pageIndicator.addView(image, paramsImage);
		}

		// Any horizontal scroll of more than 4 px marks the second dot; otherwise the first dot is
		// marked. The code uses the first two indicator children.
		funBarScroll.setScrollListener(new MyHorizontalScroll.ScrollListener() {

			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
				Log.d("滑动", "scrollX:" + scrollX);
				if (scrollX > 4) {
					pageIndicator.getChildAt(1).setBackground(buttonSelect);
					pageIndicator.getChildAt(0).setBackground(buttonUnselect);
				} else {
					pageIndicator.getChildAt(0).setBackground(buttonSelect);
					pageIndicator.getChildAt(1).setBackground(buttonUnselect);
				}
			}
		});

	}

	/**
	 * Returns a label for each of the eight directions, or null for any other value. DOWN_RIGHT
	 * reaches the default case with its label already set.
	 */
	private String directionName(MyRockerView.Direction direction) {
		String sh = null;
		switch (direction) {
			case DIRECTION_LEFT :
				sh = "左";
				break;
			case DIRECTION_RIGHT :
				sh = "右";
				break;
			case DIRECTION_UP :
				sh = "上";
				break;
			case DIRECTION_DOWN :
				sh = "下";
				break;
			case DIRECTION_UP_LEFT :
				sh = "左上";
				break;
			case DIRECTION_UP_RIGHT :
				sh = "右上";
				break;
			case DIRECTION_DOWN_LEFT :
				sh = "左下";
				break;
			case DIRECTION_DOWN_RIGHT :
				sh = "右下";
			default :
				break;
		}
		return sh;
	}

	private void initPtzLayout() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ConvertUtils.dp2px(68),
				ConvertUtils.dp2px(68));
		layoutParams.setMargins(0, 0, ConvertUtils.dp2px(7),
				(int) getResources().getDimension(R.dimen.ptz_btn_marg));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/**
	 * Bottom-right placement with a 10 dp right margin, used by initGlView for the GL type helper.
	 */
	private void initGlViewParams() {
		glViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		glViewParams.setMargins(0, 0, StatusBarUtils.dp2px(this, 10.0f),
				0);
		glViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		glViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/**
	 * An overlay on top of the video. startPlayback fills the session text and msgStatsRefresh
	 * updates the bit rate.
	 */
	private void initDevInfoView() {
		devInfoView = LayoutInflater.from(this).inflate(R.layout.dev_info,
				null);
		devInfoText = (TextView) devInfoView.findViewById(R.id.dev_info);
		devFlowText = (TextView) devInfoView.findViewById(R.id.dev_flow);
		openGlContainer.addView(devInfoView);
	}

	/**
	 * Inflated once and kept. setFullscreen adds it to the video area in landscape and removes it
	 * in portrait. All its buttons go to onClick, which handles the fullscreen ids together with
	 * the normal ones.
	 */
	private void initFullscreenBottomView() {
		fullscreenBottomView = LayoutInflater.from(this)
				.inflate(R.layout.play_glview_fullscreen_bottomlayout, null);
		bottomLayout = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.bottom_layout);
		bottomFullscreenLayout = (RelativeLayout) fullscreenBottomView
				.findViewById(R.id.layout_bottom_fullscreen);
		fullscreenContainer = (RelativeLayout) fullscreenBottomView
				.findViewById(R.id.layout_container_fullscreen);
		talkFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.btn_talk_fullscreen);
		luVideoFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.lu_video_fullscreen);
		captureFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.Capture_fullscreen);
		playSoundFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.play_sound_fullscreen);
		codeFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.code_fullscreen);
		playbackFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.playback_fullscreen);
		horiFlipFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.horiFlip_fullscreen);
		vertiFlipFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.vertiFlip_fullscreen);
		ledOptionFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.led_option_fullscreen);
		enclosureFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.enclosurell_fullscreen);
		anthDetecFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.anth_detec_fullscreent);
		ptzFullscreenButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.ptz_fullscreen);
		ptzFullscreenImage = (MyImageView) fullscreenBottomView
				.findViewById(R.id.ptz_img_fullscreen);
		anthDetecFullscreenImage = (MyImageView) fullscreenBottomView
				.findViewById(R.id.anth_detec_img_fullscreent);
		btn1Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_1);
		btn2Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_2);
		btn3Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_3);
		btn4Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_4);
		btn5Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_5);
		btn6Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_6);
		btn7Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_7);
		btn8Text = (TextView) fullscreenBottomView.findViewById(R.id.btn_8);
		menuButton = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.btn_menu);
		menuContainer = (RelativeLayout) fullscreenBottomView
				.findViewById(R.id.btn_menu_container);
		menuImage = (MyImageView) fullscreenBottomView
				.findViewById(R.id.btn_menu_img);
		typeMenuLayout = (LinearLayout) fullscreenBottomView
				.findViewById(R.id.type_menu);
		btn1Text.setOnClickListener(this);
		btn2Text.setOnClickListener(this);
		btn3Text.setOnClickListener(this);
		btn4Text.setOnClickListener(this);
		btn5Text.setOnClickListener(this);
		btn6Text.setOnClickListener(this);
		btn7Text.setOnClickListener(this);
		btn8Text.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		typeMenuLayout.setOnClickListener(this);
		talkFullscreenButton.setOnClickListener(this);
		luVideoFullscreenButton.setOnClickListener(this);
		captureFullscreenButton.setOnClickListener(this);
		playSoundFullscreenButton.setOnClickListener(this);
		codeFullscreenButton.setOnClickListener(this);
		playbackFullscreenButton.setOnClickListener(this);
		horiFlipFullscreenButton.setOnClickListener(this);
		vertiFlipFullscreenButton.setOnClickListener(this);
		ledOptionFullscreenButton.setOnClickListener(this);
		enclosureFullscreenButton.setOnClickListener(this);
		anthDetecFullscreenButton.setOnClickListener(this);
		ptzFullscreenButton.setOnClickListener(this);

		// 双击切换全屏控制栏的显示
		bottomFullscreenLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickCount++;
					if (1 == clickCount) {
						firstClickTime = System.currentTimeMillis();
					} else if (2 == clickCount) {
						secondClickTime = System.currentTimeMillis();
						if (secondClickTime - firstClickTime < 1500L) {
							if (clickCount == 2) {
								if (bottomFullscreenLayout != null) {
									if (fullscreenContainer
											.getVisibility() == View.INVISIBLE) {
										fullscreenContainer
												.setVisibility(View.VISIBLE);
									} else {
										fullscreenContainer
												.setVisibility(View.INVISIBLE);
									}
								}
								clickCount = 0;
								firstClickTime = 0;
								secondClickTime = 0;
							} else {
								clickCount = 0;
								firstClickTime = 0;
								secondClickTime = 0;
							}
						} else {
							clickCount = 1;
							firstClickTime = secondClickTime;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reads the op from the button's tag. Down starts repeating that op, and up or cancel stops
	 * the timer and sends the stop command. The result is whatever the activity's own onTouchEvent
	 * returns.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int op = (Integer) v.getTag();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				if (ptzListener != null) {
					stopPtzRepeat();
					startPtzRepeat(op);
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				if (ptzListener != null) {
					stopPtzRepeat();
					ptzListener.sendCommand(0, 0, 0);
				}
			default :
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Built in code and hidden. It starts in ctrlInfoLayout, and setFullscreen moves it into the
	 * fullscreen container and back again.
	 */
	private void initPtzView() {
		ptzView = new PTZview(this);
		ptzView.setId(R.id.yuvshowui_ptz);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ptzView.setLayoutParams(layoutParams);
		ptzView.setVisibility(View.GONE);
		if (ctrlInfoLayout != null) {
			ctrlInfoLayout.addView(ptzView);
		}
	}

	/**
	 * Created only for devices with a light, so lightView stays null for all others. The margins
	 * are raw pixels, not dp.
	 */
	private void initLightView() {
		lightView = new LightControlView(this);
		lightView.setId(R.id.yuvshowui_light);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(60, 240, 60, 0);
		lightView.setLayoutParams(layoutParams);
		lightView.setVisibility(View.GONE);
		if (ctrlInfoLayout != null) {
			ctrlInfoLayout.addView(lightView);
		}
		lightView.setListener(lightListener);
	}

	private void onLightStateChanged(int state) {
	}

	/**
	 * The PTZ drag gesture depends on the zoom level, so it is checked again after every scale
	 * change.
	 */
	@Override
	public void onScaleChanged() {
		updateGestureListener();
	}

	/**
	 * Acts only when the renderer's GL type is 5. In landscape the Y limit is 546 while the
	 * navigation bar shows and 586 while it is hidden; X is always 330. In portrait, the limits
	 * change only while the bar is shown.
	 */
	@Override
	public void onGlobalLayout() {
		if (glView.renderer.getGLType() != 5)
			return;
		if (NavBarUtil.hasNavBar(this)) {
			if (NavBarUtil.isNavBarShown(this)) {
				Log.i("MainYuvShowUI", "虚拟按键 显示");
				if (!glView.renderer.portrait) {
					glView.renderer.angleYMax = 546;
					glView.renderer.angleXMax = 330;
				} else {
					glView.renderer.angleXMax = 330;
					glView.renderer.angleYMax = 586;
				}

			} else {
				Log.i("MainYuvShowUI", "虚拟按键: 隐藏");
				if (!glView.renderer.portrait) {
					glView.renderer.angleYMax = 586;
					glView.renderer.angleXMax = 330;
				}
			}
		} else {
			if (!NavBarUtil.hasNavBar(this) && !glView.renderer.portrait) {
				glView.renderer.angleYMax = 586;
				glView.renderer.angleXMax = 330;
			}

		}

	}

	@Override
	public void onError(String devID, String errorNumber, int errorCode) {
	}

	/**
	 * Handles device replies by message type. Types not listed here are ignored.
	 */
	@Override
	public void onMessage(String devID, int msgType, byte[] data) {
		switch (msgType) {
			// The radio views exist only after showModePopup has run, and that method also sends
			// 866. The button whose tag equals TwolightMode is checked before a listener is
			// attached, so this check sends nothing back.
			case 867 :
				// 设备环境状态（主灯模式）
				environmentResp = null;
				environmentResp = CppStruct.fromBuffer(data,
						CppStruct.SMsgAVIoctrlGetEnvironmentResp.class);
				if (environmentResp != null && homeRadio != null
						&& discoveryRadio != null
						&& attentionRadio != null) {
					String mode = String.valueOf(environmentResp.TwolightMode);
					if (!mode.isEmpty()) {
						if (mode.equals(String.valueOf(homeRadio.getTag()))) {
							homeRadio.setChecked(true);
							modeRadioGroup.setOnCheckedChangeListener(null);
						} else if (mode.equals(
								String.valueOf(discoveryRadio.getTag()))) {
							discoveryRadio.setChecked(true);
							modeRadioGroup.setOnCheckedChangeListener(null);
						} else if (mode.equals(
								String.valueOf(attentionRadio.getTag()))) {
							attentionRadio.setChecked(true);
							modeRadioGroup.setOnCheckedChangeListener(null);
						}
					}
					modeRadioGroup.setOnCheckedChangeListener(
							new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {
									// Attention maps to 2, discovery to 1 and home to 0. The whole
									// last environment reply, with only the mode changed, is sent
									// back as command 864.
									if (environmentResp != null) {
										switch (checkedId) {
											case R.id.radio_button_attention :
												environmentResp.TwolightMode = 2;
												break;
											case R.id.radio_button_discovery :
												environmentResp.TwolightMode = 1;
												break;
											case R.id.radio_button_home :
												environmentResp.TwolightMode = 0;
												break;
											default :
												break;
										}
										deviceManager.sendControl(
												currentDevice,
												864,
												CppStruct.toBuffer(
														environmentResp));
									}

								}
							});
				}
				break;
			case 2219 :
				CppStruct.SMsgAVIoctrlGetWkStateResp workState = CppStruct.fromBuffer(
						data, CppStruct.SMsgAVIoctrlGetWkStateResp.class);
				// The reply to command 2218, sent when the light panel opens, sets the panel's
				// level. Devices without a light have no panel.
				if (lightView != null) {
					lightView.onLevelChanged(workState.pwm_light_level);
				}
				break;
			// Replaces the cached video mode that the flip buttons XOR and send back.
			case 883 :
				// 图像显示状态 上下翻转、左右翻转等
				if (videoModeResp != null) {
					videoModeResp = null;
				}
				videoModeResp = CppStruct.fromBuffer(data,
						CppStruct.SMsgAVIoctrlGetVideoModeResp.class);
				break;
			// The reply to the time sync sent in startPlayback. A failure is only logged.
			case 2071 :
				try {
					CppStruct.SMsgAVIoctrlSetDeviceTimeReq req = CppStruct
							.fromBuffer(data, CppStruct.SMsgAVIoctrlSetDeviceTimeReq.class);
					if (req == null) {
						Log.i("MainYuvShowUI", "onCfgMsg: 时间同步失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Result 0 means the light command succeeded; any other value shows the failure toast.
			case 2231 :
				CppStruct.SMsgGeneralResp result = CppStruct
						.fromBuffer(data, CppStruct.SMsgGeneralResp.class);
				if (result.result == 0) {
					showToast(R.string.set_ok);
				} else {
					showToast(R.string.configSSID_setFail);
				}
				break;

		}

	}

	/**
	 * Purges and then cancels the timer, then sets it to null, so a second call does nothing.
	 */
	private void stopSecondaryTimer() {
		if (secondaryTimer != null) {
			secondaryTimer.purge();
			secondaryTimer.cancel();
			secondaryTimer = null;
		}
	}

	// ============ PTZ Repeat ============ //
	private void stopPtzRepeat() {
		if (ptzRepeatTimer != null) {
			ptzRepeatTimer.purge();
			ptzRepeatTimer.cancel();
			ptzRepeatTimer = null;
		}
	}

	/**
	 * The delay of 0 sends the first command at once, then one every 500 ms. For example, a 1.2 s
	 * hold sends at 0, 500 and 1000 ms before the release sends stop.
	 */
	private void startPtzRepeat(int op) {
		stopPtzRepeat();
		ptzRepeatTimer = new Timer();
		ptzRepeatTimer.schedule(new PtzRepeatTask(op, this), 0, 500);
	}

	/**
	 * The GL type is the panorama mode, or -1 for other devices. The helper is created lazily and
	 * added to the container each time this runs; onCreate calls it once.
	 */
	public void initGlView() {
		if (currentDevice == null) {
			return;
		}
		if (currentDevice.isPanoramaDevice()) {
			glViewType = currentDevice.getPanoramaMode();
		} else {
			glViewType = -1;
		}
		glView.renderer.setGLTypeForState(glViewType);
		Log.i("MainYuvShowUI", "glViewTypeInit: " + glViewType);
		if (glViewTypeHelper == null) {
			glViewTypeHelper = new TsappGLViewType(this);
		}
		openGlContainer.addView(glViewTypeHelper, glViewParams);
		glViewTypeHelper.setUiGLView(glView);
		glViewTypeHelper.setGLType(glViewType);
		glViewTypeHelper.applyType();
	}

	/**
	 * Stopping here means onResume always starts a fresh session. The result listener is detached
	 * so device results do not arrive while the activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopPlayback();
		deviceManager.setResultListener(null);
		ToastUtils.cancelToast();
		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}

	}

	/**
	 * The message listener is cleared only when the activity was found in the app list. Fields are
	 * set to null last; onTalkState and onTalkStopped check playbackSession for null because of
	 * this.
	 */
	@Override
	protected void onDestroy() {
		glView.release();
		if (MyAppLication.activities.contains(selfRef)) {
			MyAppLication.activities.remove(selfRef);
			deviceManager.setMessageListener(null);
		}
		stopSecondaryTimer();
		ptzGesture = null;
		deviceManager = null;
		glView.setScaleChanged(null);
		glView.destroyDrawingCache();
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		ptzListener = null;
		talkTouchListener = null;
		playbackSession = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNetworkReceiver();
		glView.onResume();
		deviceManager.setResultListener(this);
		deviceManager.setMessageListener(this);
		// Fullscreen follows ScreenUtils.isPortrait(): a true result keeps the normal layout. The same rule applies
		// on configuration change.
		if (ScreenUtils.isPortrait()) {
			setFullscreen(false);
		} else {
			setFullscreen(true);
		}

		// With no network at all, a blocking dialog with one button closes the activity, and
		// playback is not started.
		if (!AppUtils.isConnected(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainYuvShowUI.this, R.style.dialog);
					View ruleView = LayoutInflater.from(MainYuvShowUI.this)
							.inflate(R.layout.del_dialog_item, null, false);
					final TextView yesView = (TextView) ruleView
							.findViewById(R.id.yes);
					final TextView noView = (TextView) ruleView
							.findViewById(R.id.no);
					TextView hintView = (TextView) ruleView
							.findViewById(R.id.hint);
					noView.setText("");
					yesView.setText(R.string.i_know_the);
					hintView.setText(R.string.please_try_again_later);
					builder.setView(ruleView);
					final AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					yesView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog.isShowing())
								dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
			});
			return;
		}
		// 3G流量提示
		if (AppUtils.isWifi(this) || !MyAppLication.flowEnabled
				|| !AppUtils.isConnected(this) || MyAppLication.flowExempt) {
			// The exempted mobile case starts playback directly. All other cases first set
			// isHdStream from the panorama flag, and loadDecodeMode inside startPlayback then sets
			// it again.
			if (!AppUtils.isWifi(this) && MyAppLication.flowEnabled
					&& AppUtils.isConnected(this) && MyAppLication.flowExempt) {
				startPlayback();
			} else {
				if (currentDevice != null) {
					isHdStream = currentDevice.isPanoramaDevice();
					startPlayback();
				}
			}
		} else {

			// The negative button (set_sure) starts playback and sets the exemption for the whole
			// app, so later resumes skip this dialog. The positive button (no) closes the
			// activity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.local_playback_list_hint)
					.setCancelable(false)
					.setMessage(R.string.You_are_using_mobile_network)
					.setNegativeButton(R.string.set_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startPlayback();
									dialog.dismiss();
									MyAppLication.flowExempt = true;
								}
							})
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									dialog.dismiss();
								}
							})
					.show();
		}

	}

	/**
	 * Resets the GL view to fill its parent, then shows either the loading text or the video.
	 */
	private void showLoadingState(int state) {
		resizeGlView(false);
		switch (state) {
			case stateLoading :
				glView.setVisibility(View.GONE);
				loadingText.setVisibility(View.VISIBLE);
				break;
			default :
				glView.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Both paths end with the GL view filling its parent; the screen size and the fullscreen flag
	 * do not change the result.
	 */
	private void resizeGlView(boolean fullscreen) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels);
		para.height = LinearLayout.LayoutParams.MATCH_PARENT;
		para.width = LinearLayout.LayoutParams.MATCH_PARENT;
		glView.setLayoutParams(para);
	}

	/**
	 * True is used for landscape. It moves the fullscreen bar and the PTZ panel between the two
	 * layouts, and copies selected states from the normal buttons to the fullscreen ones.
	 */
	private void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			if (currentDevice.hasLight()) {
				lightButton.setVisibility(View.INVISIBLE);
			}
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			findViewById(R.id.my_title).setVisibility(View.GONE);
			findViewById(R.id.llVideo1)
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			resizeGlView(true);
			RelativeLayout llVideo1 = (RelativeLayout) findViewById(
					R.id.llVideo1);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
			// Checking by id avoids adding a view that already has a parent, which Android rejects
			// with an exception.
			if (llVideo1.findViewById(
					R.id.layout_bottom_fullscreen) == null) {
				llVideo1.addView(fullscreenBottomView);
			}
			glView.edgeMarginX = ConvertUtils.dp2px(144.5f);
			glView.edgeMarginY = ConvertUtils.dp2px(84);
			fullscreenContainer.setVisibility(View.VISIBLE);
			if (ctrlInfoLayout != null) {
				// The PTZ panel moves to the fullscreen container at the bottom right, 50 dp from
				// the bottom and 60 dp from the right edge, and starts hidden.
				ctrlInfoLayout.removeView(ptzView);
			}
			glViewTypeHelper.setVisibility(View.GONE);
			ptzView.setVisibility(View.GONE);
			layoutFullscreenBottom();
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams2.bottomMargin = ConvertUtils.dp2px(50);
			layoutParams2.rightMargin = ConvertUtils.dp2px(60);
			fullscreenContainer.removeView(ptzView);
			fullscreenContainer.addView(ptzView, layoutParams2);
			luVideoFullscreenButton.setSelected(luVideoButton.isSelected());
			playSoundFullscreenButton
					.setSelected(playSoundButton.isSelected());
			// Popups anchored to the portrait buttons are dismissed because those anchors are
			// hidden now.
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			if (modePopup != null && modePopup.isShowing()) {
				modePopup.dismiss();
			}
			horiFlipFullscreenButton
					.setSelected(horiFlipButton.isSelected());
			vertiFlipFullscreenButton
					.setSelected(vertiFlipButton.isSelected());
			talkFullscreenButton.setSelected(talkButton.isSelected());
			// The panel was just hidden, so its toggle is cleared to match.
			ptzFullscreenImage.setSelected( false);
		} else {
			if (currentDevice.hasLight()) {
				lightButton.setVisibility(View.VISIBLE);
			}
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			resizeGlView(false);

			glView.edgeMarginX = ConvertUtils.dp2px(85);
			glView.edgeMarginY = ConvertUtils.dp2px(30);
			findViewById(R.id.my_title).setVisibility(View.VISIBLE);
			if (currentDevice.isPanoramaDevice()) {
				findViewById(R.id.llVideo1)
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(350)));
			} else {
				int width = InputValidator.getScreenWidth(this);
				// A 4:3 area in portrait; for example, a width of 1080 gives a height of 810.
				int height = (width * 12) / 16;
				Log.d("显示", "width:" + width + "height" + height);
				findViewById(R.id.llVideo1)
						.setLayoutParams(
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			}
			RelativeLayout llVideo1 = (RelativeLayout) findViewById(
					R.id.llVideo1);
			if (llVideo1.findViewById(R.id.layout_bottom_fullscreen) != null) {
				llVideo1.removeView(fullscreenBottomView);
			}
			fullscreenContainer.setVisibility(View.INVISIBLE);
			// The PTZ panel is returned only if it is inside the fullscreen container. That same
			// check also controls the popup dismissal and the panorama helper below.
			if (fullscreenContainer
					.findViewById(R.id.yuvshowui_ptz) != null) {
				fullscreenContainer.removeView(ptzView);
				ptzView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				ptzView.setLayoutParams(layoutParams2);
				if (ctrlInfoLayout != null) {
					ctrlInfoLayout.addView(ptzView);
				}
				ptzFullscreenImage.setSelected(false);
				ptzButton.setSelected(ptzFullscreenImage.isSelected());
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
				if (modePopup != null && modePopup.isShowing()) {
					modePopup.dismiss();
				}
				if (currentDevice.isPanoramaDevice()) {
					glViewTypeHelper.setVisibility(View.VISIBLE);
					glViewTypeHelper.setVisibleOrInvisible(false);
				}
			}
		}
	}

	/**
	 * Recomputes glViewType: the panorama mode, -1 for a PTZ device, or 3 otherwise. Then it sizes
	 * every visible child of the bar to 90 by 50 dp with 5 dp margins, except the menu container,
	 * which gets 90 dp by wrap_content with a 10 dp left margin.
	 */
	private void layoutFullscreenBottom() {
		if (currentDevice == null) {
			return;
		}
		if (currentDevice.isPanoramaDevice()) {
			glViewType = currentDevice.getPanoramaMode();
		} else if (currentDevice.hasPtz()) {
			glViewType = -1;
		} else {
			glViewType = 3;
		}
		Log.i("MainYuvShowUI", "glViewTypeInit: " + glViewType);

		RelativeLayout.LayoutParams layoutParamsParent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsParent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		int count = bottomLayout.getChildCount();

		LinearLayout.LayoutParams layoutParamsChild = new LinearLayout.LayoutParams(
				ConvertUtils.dp2px(90),
				ConvertUtils.dp2px(50));
		layoutParamsChild.leftMargin = ConvertUtils.dp2px(5);
		layoutParamsChild.rightMargin = ConvertUtils.dp2px(5);
		if (currentDevice.isPanoramaDevice()) {
			codeFullscreenButton.setVisibility(View.GONE);
			menuContainer.setVisibility(View.VISIBLE);
		} else {
			menuContainer.setVisibility(View.GONE);
		}
		// The type menu shows only on a panorama device whose mode is 0.
		if (currentDevice.getPanoramaMode() != 0) {
			menuContainer.setVisibility(View.GONE);
		}
		int visibleCount = 0;
		for (int i = 0; i < count; i++) {
			if (bottomLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
				visibleCount += 1;
				if (bottomLayout.getChildAt(i).getId() == menuContainer
						.getId()) {
					LinearLayout.LayoutParams layoutParamsType = new LinearLayout.LayoutParams(
							ConvertUtils.dp2px(90),
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParamsType.leftMargin = ConvertUtils.dp2px(10);
					layoutParamsType.rightMargin = ConvertUtils.dp2px(5);
					bottomLayout.getChildAt(i).setLayoutParams(
							layoutParamsType);
					typeMenuLayout.setVisibility(View.INVISIBLE);
					menuImage.setSelected(false);
				} else {
					bottomLayout.getChildAt(i)
							.setLayoutParams(layoutParamsChild);
				}
			}
		}
		Log.d("横屏底部", count + "visibalCount:" + visibleCount);
		updateBottomButtons();
		// The fullscreen PTZ button stays only when glViewType is -1, that is, for a non-panorama
		// device with PTZ.
		if (glViewType != -1 && ptzFullscreenButton != null) {
			ptzFullscreenButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Only type 0 changes anything: it shows buttons 1–5, button 8 and the menu. Other types leave
	 * visibility as it was.
	 */
	public void updateBottomButtons() {
		switch (glViewType) {
			case 0 :
				btn1Text.setVisibility(View.VISIBLE);
				btn2Text.setVisibility(View.VISIBLE);
				btn3Text.setVisibility(View.VISIBLE);
				btn4Text.setVisibility(View.VISIBLE);
				btn5Text.setVisibility(View.VISIBLE);
				btn8Text.setVisibility(View.VISIBLE);
				menuButton.setVisibility(View.VISIBLE);
				break;
			default :
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (ScreenUtils.isPortrait()) {
			setFullscreen(false);
		} else {
			setFullscreen(true);
		}
	}

	/**
	 * Zoom passes only when it is exactly 1.0; a zoom of 1.5, for example, disables PTZ drags. The
	 * animation must also be finished, and the device must be a non-panorama one with PTZ.
	 */
	private void updateGestureListener() {
		if (glView.animationFinished && glView.renderer.zoom >= 1.0f
				&& glView.renderer.zoom <= 1.0f && !currentDevice.isPanoramaDevice()
				&& currentDevice.hasPtz()) {
			ptzGesture.setEnabled(true);
			ptzGesture.setCommandListener(ptzListener);
		} else {
			ptzGesture.setEnabled(false);
			ptzGesture.setCommandListener(null);
		}
	}

	/**
	 * Only results for the current device count. Going online restarts playback on Wi-Fi, or on
	 * mobile data when data use is allowed. The stop comes first so that startPlayback's isStarted
	 * check passes.
	 */
	@Override
	public void onOperationResult(String devID, boolean online) {
		if (devID.equals(currentDevice.getDevID())) {
			if (online) {
				Log.i("MainYuvShowUI",
						"isPhoneNet:"
								+ (AppUtils.isMobile(this) ? "1" : "0")
								+ "isAllow4G:"
								+ (MyAppLication
										.isFlowAllowed() ? "1" : "0"));
				if (AppUtils.isConnected(this)) {
					if (AppUtils.isWifi(this)) {
						stopPlayback();
						startPlayback();
					}
					if (AppUtils.isMobile(this)
							&& MyAppLication.isFlowAllowed()) {
						stopPlayback();
						startPlayback();
					}
				}

			} else {
				ToastUtils.showLongToastSafe(R.string.main_offline);
			}
		}
	}

	/**
	 * Set to null in onDestroy; the talk callbacks check for that.
	 */
	public PlaybackSession playbackSession = new PlaybackSession();
	private void showToast(int strId) {
		ToastUtils.showLongToastSafe(strId);
	}

	private CppStruct.SMsgAVIoctrlGetEnvironmentResp environmentResp;

	/**
	 * Capture starts on a new thread whatever the isTalk value is.
	 */
	@Override
	public void onTalkState(boolean isTalk) {
		Log.i("MainYuvShowUI", "onTalkStart: ".concat(String.valueOf(isTalk)));
		if (playbackSession == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainYuvShowUI.this.startTalkStream();
			}
		}).start();
	}

	/**
	 * Every captured buffer is sent to the current device's id while currentDevice is set.
	 */
	private void startTalkStream() {
		AudioEchoProcessor.getInstance().startCapture(new AudioEchoProcessor.AudioDataListener() {
			@Override
			public void onAudioData(byte[] data, int len) {
				if (currentDevice != null) {
					deviceManager.sendAudio(currentDevice.getDevID(), data);
				}
			}
		});

	}

	@Override
	public void onTalkStopped() {
		if (playbackSession == null) {
			return;
		}
		AudioEchoProcessor.getInstance().stopCapture();

	}

	/**
	 * Runs on the thread of the Handler that uiHandler was created on. Message and error codes
	 * share one switch.
	 */
	private void dispatchMessage(int msg) {
		switch (msg) {
			case msgVideoReady :
				showLoadingState(stateVideo);
				break;
			case msgVideoTimeout :
				// Starts the bit-rate loop. The remove in msgStatsRefresh keeps it to a single
				// chain even though startPlayback has already posted one.
				uiHandler.sendEmptyMessage(msgStatsRefresh);
				// talkWasActive is captured in the stream-mode popup before stopPlayback clears
				// the talk buttons, so talk can resume after that one restart.
				if (talkWasActive && currentDevice.hasAudioOut()) {
					deviceManager.startTalk(currentDevice, this);
					talkButton.setSelected(true);
					talkFullscreenButton.setSelected(true);
				}
				talkWasActive = false;
				// A recording that stopPlayback ended is restarted through the same permission
				// check the record button uses.
				if (recordingActive) {
					checkRecordPermission();
				}
				break;
			// Removing pending copies first means that two triggers, from startPlayback and from
			// the timeout, still leave only one refresh every 2000 ms.
			case msgStatsRefresh :
				uiHandler.removeMessages(msgStatsRefresh);
				devFlowText.setText(
						NetDevManager.getInstance().getBitRate(currentDevice)
								+ "K/s");
				uiHandler.sendEmptyMessageDelayed(msgStatsRefresh, 2000);
				break;
			// Only removes its own pending copies.
			case msgStatsStop :
				uiHandler.removeMessages(msgStatsStop);
				break;
			case errorLoginCode :
				loadingText.setText(R.string.login_erroy);
				break;
			case errorVideoCode :
				loadingText.setText(R.string.huoqu_video_erroy);
				break;
		}
	}

	/**
	 * Order: refuse if already started, show loading, stop here if offline, mark started, start
	 * the session, set the clip index, ask for the video mode, then open the stream with the saved
	 * decode mode.
	 */
	private void startPlayback() {
		if (currentDevice == null) {
			return;
		}
		ptzButton.setSelected(false);
		updateGestureListener();
		// isStarted guards against a second session. Only stopPlayback clears it.
		if (currentDevice.isStarted()) {
			return;
		}
		titleText.setText(currentDevice.getDevName());

		showLoadingState(stateLoading);
		// Error codes -3, -4 and -7 show the info-error text. Otherwise a device that is logged in
		// but not usable shows "no use", and anything else shows offline.
		if (!currentDevice.isOnline()) {
			int errorCode = currentDevice.getErrorCode();
			switch (errorCode) {
				case -4 :
					loadingText.setText(R.string.main_infoError);
					break;
				case -3 :
					loadingText.setText(R.string.main_infoError);
					break;
				case -7 :
					loadingText.setText(R.string.main_infoError);
					break;
				default :
					if (currentDevice.isLoggedIn()
							&& !currentDevice.isUsable()) {
						loadingText.setText(R.string.main_noUse);
					} else {
						loadingText.setText(R.string.main_offline);
					}
					break;
			}
			return;
		}
		// 这时设备状态正常，可以打开设备摄像头
		currentDevice.setStarted(true);
		playbackSession.start(currentDevice.getDevID(),
				currentDevice.getExtraData());
		// A panorama device clips with its mode plus one, and others with 0; for example, mode 2
		// gives index 3.
		int idx = currentDevice.isPanoramaDevice()
				? currentDevice.getPanoramaMode() + 1
				: 0;
		player.PlayerClipVideo(playbackSession.getPlayerHandle(), idx, 0, 0);
		// Asks for the current video mode on channel 0. The 883 reply fills videoModeResp for the
		// flip buttons.
		CppStruct.SMsgAVIoctrlGetVideoModeReq par = new CppStruct.SMsgAVIoctrlGetVideoModeReq();
		par.channel = 0;
		deviceManager.sendCommand(currentDevice,
				882,
				CppStruct.toBuffer(par));
		// 上面各个标志正常，就可以读取视频数据，并进行播放
		loadingText.setText(R.string.huoqu_video);
		loadingProgress.setVisibility(View.VISIBLE);

		streamCallback = new PlayerInputCallback(player, this);
		boolean ret = deviceManager.openAVStream(currentDevice,
				loadDecodeMode(currentDevice.getDevID()),
				streamCallback, null);
		if (!ret) {
			loadingText.setText(R.string.huoqu_video_erroy);
		} else {

			// The 3000 ms message runs the post-open steps in dispatchMessage.
			uiHandler.sendEmptyMessageDelayed(msgVideoTimeout, 3000);
			uiHandler.sendEmptyMessage(msgStatsRefresh);
			loadingText.setText(R.string.jiema_video);

			// 显示设备的网络连接信息
			boolean show = SetsSp.getInstance(this).getBoolean("devNetInfoViewSet_enable", false);
			devInfoText.setVisibility(show ? View.VISIBLE : View.GONE);
			remoteInfo = deviceManager.getSessionInfo(currentDevice);

			if (remoteInfo != null) {
				// Shows the connection mode and IP. In RELAY mode it shows the WAN address and the
				// remote address, and when Mode is 1 it adds the local and remote NAT types.
				String info = remoteInfo.getMode() + "\nIP: "
						+ (remoteInfo.getMode().equals("RELAY")
								? remoteInfo.getRemoteWANIP()
										+ " => "
										+ remoteInfo.getRemoteIP()
								: remoteInfo.getRemoteIP())
						+ (remoteInfo.Mode == 1
								? "\nNAT: " + remoteInfo.LocalNatType
										+ " - "
										+ remoteInfo.RemoteNatType
								: "");
				devInfoText.setText(info);
			}

			CppStruct.SMsgAVIoctrlSetDeviceTimeReq req = new CppStruct.SMsgAVIoctrlSetDeviceTimeReq();
			boolean time = SetsSp.getInstance(this).getBoolean("devNetTimeSet", true);
			// Time sync is sent only over a LAN session and only if the setting, which defaults to
			// on, allows it.
			if (time && remoteInfo != null
					&& remoteInfo.getMode().equals("LAN")) {
				Calendar calen = Calendar.getInstance();
				// The offset in minutes is taken before switching to GMT, so it is the local raw
				// offset without daylight saving. For example, UTC+8 gives 28800000 / 1000 / 60 =
				// 480.
				req.nGMTOffset = calen.getTimeZone().getRawOffset() / 1000 / 60;
				calen.setTimeZone(TimeZone.getTimeZone("GMT"));
				req.nIsSupportSync = 1;
				req.year = (short) calen.get(Calendar.YEAR);
				// Calendar months start at 0, so 1 is added; all fields are read in GMT after the
				// switch above.
				req.month = (byte) (calen.get(Calendar.MONTH) + 1);
				req.day = (byte) calen.get(Calendar.DATE);
				req.hour = (byte) calen.get(Calendar.HOUR_OF_DAY);
				req.minute = (byte) calen.get(Calendar.MINUTE);
				req.second = (byte) calen.get(Calendar.SECOND);
				deviceManager.sendControl(currentDevice,
						2070, CppStruct.toBuffer(req));
			}
		}

	}

	private int loadDecodeMode(String key) {
		int val = -1;
		// A failure to read the setting is treated as no stored value.
		try {
			val = SetsSp.getInstance(this).getInt(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each device's decode mode is stored under its devID. With no stored value it defaults to
		// 0 for panorama and 1 otherwise, and the default is written back. Mode 0 is what
		// isHdStream means.
		if (val == -1) {
			val = currentDevice.isPanoramaDevice()
					? 0
					: 1;
		}
		SetsSp.getInstance(this).putInt(key, val);
		isHdStream = val == 0;
		return val;
	}

	/**
	 * Does nothing unless a stream is started. It ends recording, saves a still frame as the
	 * device thumbnail, closes the stream, stops the session, and resets the audio and button
	 * state.
	 */
	public void stopPlayback() {
		if (!currentDevice.isStarted()) {
			return;
		}
		currentDevice.setStarted(false);
		// recordingActive is set true so that the next stream's timeout message starts recording
		// again.
		if (luVideoButton.isSelected()
				|| luVideoFullscreenButton.isSelected()) {
			stopRecording();
			recordingActive = true;
		}

		// One thumbnail file per device id, overwritten at each stop. On success its path is
		// stored in shared preferences under the same id.
		String filePath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE)
				+ playbackSession.getDevId() + ".jpg";
		// Capture runs before closeAVStream and playbackSession.stop, while the handle is still
		// valid.
		int ret = player.PlayerCaptureIamge(playbackSession.getPlayerHandle(), filePath);
		if (ret == AVPlaySDK.FN_RET_OK) {
			if (currentDevice.isPanoramaDevice()) {
				saveAsCircle(filePath, 10);
			}
			MyAppLication.ready = true;
			SharedPrefUtils.putString(MainYuvShowUI.this,
					playbackSession.getDevId(), filePath);
		}

		deviceManager.closeAVStream(currentDevice);
		uiHandler.removeMessages(msgVideoTimeout);
		uiHandler.removeMessages(msgStatsRefresh);

		streamCallback = null;
		playbackSession.stop();
		firstFrameReceived = false;
		playSoundButton.setSelected(false);
		playSoundFullscreenButton.setSelected(false);
		talkButton.setSelected(false);
		talkFullscreenButton.setSelected(false);
		// Reset so that the next session's first audio buffer starts playback with its own format.
		audioStarted = false;
		AudioEchoProcessor.getInstance().stopPlayback();
		AudioEchoProcessor.getInstance().stopCapture();
		loadingText.setText("");
		showLoadingState(stateLoading);
		firstFrameReceived = false;

	}

	/**
	 * Used before leaving: it stops the talk session (and capture, if the device has audio out)
	 * and clears both sound buttons.
	 */
	private void stopTalkAndAudio() {
		if (talkButton.isSelected()
				|| talkFullscreenButton.isSelected()) {
			if (currentDevice.hasAudioOut()) {
				deviceManager.stopTalk(currentDevice);
				AudioEchoProcessor.getInstance().stopCapture();
			}
			talkButton.setSelected(false);
			talkFullscreenButton.setSelected(false);
		}

		// 停止声音
		if (playSoundButton.isSelected()
				| playSoundFullscreenButton.isSelected()) {
			playSoundButton.setSelected(false);
			playSoundFullscreenButton.setSelected(false);
		}
		audioStarted = false;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
			case R.id.Capture :
			case R.id.Capture_fullscreen :
				// The storage check uses request code 1. With permission granted, capture runs on
				// a new thread; captureScreenshot posts its own UI work back with runOnUiThread.
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (permissionDeniedOnce) {
						PermissionDialog.getInstance()
								.buildDialog(MainYuvShowUI.this,
										R.string.allow_capture_hint,
										R.string.allow_sd)
								.show();
					} else {
						ActivityCompat.requestPermissions(this,
								new String[]{
										Manifest.permission.READ_EXTERNAL_STORAGE
								}, 1);
					}
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							captureScreenshot();
						}
					}).start();
				}
				break;

			// Toggles only the image's selected state and sends 2218; the reply, 2219, sets the
			// light panel level when that panel exists.
			case R.id.anth_detec_fullscreent :
			case R.id.anth_detect :
				anthDetecFullscreenImage.setSelected(
						!anthDetecFullscreenImage.isSelected());
				deviceManager.sendControl(currentDevice, 2218, null);
				break;
			case R.id.btn_1 :
			case R.id.btn_2 :
			case R.id.btn_3 :
			case R.id.btn_4 :
			case R.id.btn_5 :
			case R.id.btn_6 :
			case R.id.btn_7 :
			case R.id.btn_8 :
			// The tag must be a numeric string, or parseInt throws. Type 8 only toggles the menu;
			// any other value sets that GL type and then toggles the menu. For example, tag "3"
			// sets type 3.
			case R.id.btn_menu :
				if (glView == null) {
					return;
				}
				int type = Integer.parseInt(((String) v.getTag()));
				if (type != 8) {
					glView.renderer.setGLType(type);
				}
				if (typeMenuLayout.getVisibility() == View.VISIBLE) {
					typeMenuLayout.setVisibility(View.GONE);
					menuImage.setSelected( false);
				} else {
					typeMenuLayout.setVisibility(View.VISIBLE);
					menuImage.setSelected( true);
				}
				break;
			// A selected state means the panel is shown. Showing it sends 2218, whose 2219 reply
			// sets the panel's level.
			case R.id.btn_light :
				boolean isHide = lightButton.isSelected();
				if (isHide) {
					Log.i("测试", "隐藏");
					lightView.setVisibility(View.INVISIBLE);
				} else {
					Log.i("测试", "显示");
					lightView.setVisibility(View.VISIBLE);
					deviceManager.sendCommand(currentDevice,
							2218, null);
				}
				lightButton.setSelected(!isHide);
				break;

			case R.id.code :
			case R.id.code_fullscreen :
				showPopupMenu(v);
				break;
			case R.id.enclosurell :
			case R.id.enclosurell_fullscreen :
				openActivity(EnclosureActivity.class);
				break;
			case R.id.horiFlip :
			case R.id.horiFlip_fullscreen :
			case R.id.vertiFlip :
			case R.id.vertiFlip_fullscreen :
				// Needs a cached video mode and a started non-panorama stream. Tag 1 toggles bit 2
				// and tag 2 toggles bit 1: mode 0 with tag 1 gives 2, a second tap gives 0, and
				// mode 2 with tag 2 gives 3. The result is sent as 880.
				if (currentDevice == null || videoModeResp == null) {
					return;
				}
				if (currentDevice.isStarted()
						&& !currentDevice.isPanoramaDevice()) {
					int num = Integer
							.parseInt(((String) v.getTag()));
					switch (num) {
						case 1 :
							videoModeResp.mode ^= 2;
							break;
						case 2 :
							videoModeResp.mode ^= 1;
							break;
						default :
							break;
					}
					Log.i("MainYuvShowUI",
							"镜像翻转mode: " + videoModeResp.mode);
					deviceManager.sendControl(currentDevice,
							880,
							CppStruct.toBuffer(videoModeResp));
				}
				break;

			case R.id.iv_right_title :
				intent = new Intent();
				intent.putExtra("devID",
						currentDevice.getDevID());
				intent.setClass(this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.ac_st_in,
						R.anim.ac_st_out);
				break;

			case R.id.led_option :
			case R.id.led_option_fullscreen :
				// 灯光模式设置
				showModePopup(v);
				break;
			case R.id.lu_video :
			case R.id.lu_video_fullscreen :
				checkRecordPermission();
				break;

			case R.id.play_sound :
			case R.id.play_sound_fullscreen :
				toggleSound();
				break;
			// The live stream is stopped first. The device's id, name, user, password and row id
			// go to the playback screen in a DevItem.
			case R.id.playback :
			case R.id.playback_fullscreen :

				stopPlayback();
				intent = new Intent();
				intent.putExtra("currentDevPlayback",
						true);
				DevItem devItem = new DevItem();
				if (currentDevice != null) {
					devItem.setDevID(currentDevice.getDevID());
					devItem.setDevName(currentDevice.getDevName());
					devItem.setPass(currentDevice.getPass());
					devItem.setUser(currentDevice.getUser());
					devItem.setId(currentDevice.getId());
				}
				intent.putExtra("curdev", devItem);

				intent.setClass(this, RemotePlayBackActivity.class);
				startActivity(intent);
				break;
			case R.id.ptz_fullscreen :
				// The fullscreen PTZ toggle shows or hides the panel to match its own selected
				// state.
				ptzFullscreenImage.setSelected(!ptzFullscreenImage.isSelected());
				ptzView.setVisibility( ptzFullscreenImage.isSelected() ? View.VISIBLE : View.GONE);
				onLightStateChanged(ptzFullscreenImage.isSelected() ? View.VISIBLE : View.GONE);
				break;
			case R.id.tv_left_title :
				stopTalkAndAudio();
				loadingProgress.setVisibility(View.GONE);
				finish();
				break;
		}

	}

	/**
	 * Passes the current device id when one is set.
	 */
	public void openActivity(Class<?> activityClass) {
		Intent intent = new Intent();
		if (currentDevice != null) {
			intent.putExtra("devID", currentDevice.getDevID());
		}
		intent.setClass(this, activityClass);
		startActivity(intent);
		overridePendingTransition(R.anim.ac_st_in,
				R.anim.ac_st_out);
	}

	/**
	 * Sends 866 first; the 867 reply then checks the matching radio button in this popup. A new
	 * popup and new radio references are made on each call. The popup is centred above v: a button
	 * at x 100 that is 200 wide, with a 300-wide menu, gives x = 100 + 100 − 150 = 50.
	 */
	private void showModePopup(View v) {

		deviceManager.sendCommand(currentDevice,
				866, null);
		// 主灯模式菜单
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.mode_etc, null);
		modePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		modePopup.setOutsideTouchable(true);
		modePopup.setBackgroundDrawable(new BitmapDrawable());
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int menuHeight = contentView.getMeasuredHeight();
		int menuWidth = contentView.getMeasuredWidth();
		modeRadioGroup = (RadioGroup) contentView
				.findViewById(R.id.radio_group_button);
		homeRadio = (RadioButton) contentView
				.findViewById(R.id.radio_button_home);
		attentionRadio = (RadioButton) contentView
				.findViewById(R.id.radio_button_attention);
		discoveryRadio = (RadioButton) contentView
				.findViewById(R.id.radio_button_discovery);

		// v显示在view的上方居中
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0] + v.getWidth() / 2 - menuWidth / 2;
		int y = location[1] - menuHeight;
		modePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Uses request code 0. A granted permission goes straight to toggleRecording.
	 */
	private void checkRecordPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (permissionDeniedOnce) {
				PermissionDialog.getInstance()
						.buildDialog(MainYuvShowUI.this,
								R.string.allow_capture_record, R.string.allow_sd)
						.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						0);
			}
		} else {
			toggleRecording();
		}
	}

	/**
	 * Codes 3, 1 and 0 match the talk, capture and record requests. Any denial sets
	 * permissionDeniedOnce and shows an explanation. A grant does nothing more, so the user
	 * presses the button again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 3 :
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					permissionDeniedOnce = true;
					// 申请录制权限 返回结果地方
					PermissionDialog.getInstance()
							.buildDialog(MainYuvShowUI.this,
									R.string.allow_capture_hint,
									R.string.allow_audio)
							.show();
				}
				break;
			case 1 :
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					permissionDeniedOnce = true;
					PermissionDialog.getInstance()
							.buildDialog(MainYuvShowUI.this,
									R.string.allow_capture_hint,
									R.string.allow_sd)
							.show();
				}
				break;
			case 0 :
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					permissionDeniedOnce = true;
					// 申请录制权限 返回结果地方
					PermissionDialog.getInstance()
							.buildDialog(MainYuvShowUI.this,
									R.string.allow_capture_record,
									R.string.allow_sd)
							.show();
				}
				break;
		}
	}

	/**
	 * Only mutes or unmutes the shared audio processor; the sound buttons show the unmuted state.
	 * It needs a started stream and a device with audio input.
	 */
	public void toggleSound() {
		if (!currentDevice.isStarted()) {
			return;
		}
		if (!currentDevice.hasAudioIn()) {
			ToastUtils.showLongToastSafe(R.string.no_zc_sound);
			return;
		}
		boolean playing = playSoundButton.isSelected()
				|| playSoundFullscreenButton.isSelected();
		if (!playing) {
			if (!currentDevice.hasAudioIn()) {
				showToast(R.string.no_zc_sound);
				return;
			}
			AudioEchoProcessor.getInstance().setMuted(false);
			showToast(R.string.playView_open_sound);
		} else {
			if (!currentDevice.hasAudioIn()) {
				showToast(R.string.no_zc_sound);
				return;
			}
			AudioEchoProcessor.getInstance().setMuted(true);
			showToast(R.string.playView_close_sound);
		}
		playSoundButton.setSelected(!playing);
		playSoundFullscreenButton.setSelected(!playing);
	}

	/**
	 * Crops the picture at filePath to a circle and writes it back there as PNG; false when it
	 * cannot be decoded or cropped, and then the file stays as it was.
	 */
	private static boolean saveAsCircle(String filePath, int quality) {
		Bitmap circleBitmap = CircleBitmap
				.toCircle(BitmapFactory.decodeFile(filePath));
		if (circleBitmap == null) {
			return false;
		}
		File file = new File(filePath);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The quality value is passed through to compress.
		circleBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Runs on a worker thread from onClick. It needs a ready session and a started stream, and
	 * names the file with the device id and a timestamp.
	 */
	public void captureScreenshot() {
		if (!playbackSession.isReadyForCapture() || !currentDevice.isStarted())
			return;

		Pcture pcture = new Pcture();
		Long tsLong = System.currentTimeMillis();
		String filePath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE)
				+ AppUtils.timestampName(currentDevice.getDevID())
				+ ".jpg";
		int ret = player.PlayerCaptureIamge(playbackSession.getPlayerHandle(), filePath);
		if (ret == AVPlaySDK.FN_RET_OK) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AudioHelper.playRawResource(MainYuvShowUI.this,R.raw.camera_click);
					ToastUtils.showLongToastSafe(R.string.playView_has_screenshot);
				}
			});
			// Panorama captures (glViewType 0 or more) are cropped to a circle. If the crop fails,
			// no database record is saved.
			if (glViewType >= 0) {
				if (!saveAsCircle(filePath, 100)) {
					return;
				}
			}
			pcture.time = tsLong;
			pcture.FilePath = filePath;
			pcture.type = glViewType;
			// Whole days since the epoch in UTC; for example, 86,400,000 ms gives 1.
			pcture.date = (int) (tsLong / 1000 / 24 / 3600);
			try {
				DBHelper.getInstance(this).save(pcture);
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Starts recording when neither record button is selected, and stops it otherwise.
	 */
	public void toggleRecording() {
		if (!currentDevice.isStarted()) {
			return;
		}
		boolean recording = luVideoButton.isSelected()
				|| luVideoFullscreenButton.isSelected();
		if (!currentDevice.isStarted()) {
			ToastUtils.showLongToastSafe(R.string.playView_video_not_complate);
			return;
		}
		if (!recording) {
			// The video file and its thumbnail share one timestamp name, so the saved record can
			// pair them.
			String time = AppUtils.timestampName(currentDevice.getDevID());
			AudioHelper.playRawResource(this,R.raw.cam_start);
			videoFilePath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_VIDEO) + time;
			videoPicPath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_VIDEO_PIC)
					+ time + ".jpg";

			// A return of 0 means recording started, and only then are the buttons shown as
			// recording. A still frame for the thumbnail is captured either way.
			int ret = player.PlayerStartRecord(playbackSession.getPlayerHandle(), videoFilePath);
			if (ret == AVPlaySDK.FN_RET_OK) {
				ToastUtils.showLongToastSafe(R.string.alertSet_touchRecord);
				recordStartTime = System.currentTimeMillis();
				luVideoButton.setSelected(true);
				luVideoFullscreenButton.setSelected(true);
				recordingActive = true;
			}
			player.PlayerCaptureIamge(playbackSession.getPlayerHandle(),
					(videoPicPath));
		} else {
			stopRecording();
			recordingActive = false;
		}
	}

	/**
	 * On success it saves a VideoModel with the thumbnail path, the start time, its day number and
	 * glViewType. On failure it deletes the thumbnail. Both record buttons are cleared either way.
	 */
	public void stopRecording() {
		int ret = player.PlayerStopRecord(playbackSession.getPlayerHandle());
		if (ret == AVPlaySDK.FN_RET_OK) {
			ToastUtils.showLongToastSafe(R.string.stop_video);
			AudioHelper.playRawResource(this,R.raw.cam_stop);
			VideoModel model = new VideoModel();
			model.time = recordStartTime;
			model.FilePath = videoPicPath;
			model.date = (int) (recordStartTime / 1000 / 24 / 3600);
			model.VideoPath = videoFilePath;
			model.type = glViewType;
			try {
				DBHelper.getInstance(this).save(model);
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
			}
			recordStartTime = 0;
		} else {
			File file = new File(videoPicPath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			ToastUtils.showLongToastSafe(R.string.playView_not_save_video);
		}
		luVideoButton.setSelected(false);
		luVideoFullscreenButton.setSelected(false);

	}

	/**
	 * Offers two options: tag 0 is decode mode 0, shown as isHdStream, and tag 1 is mode 1. The
	 * current choice is shown in the highlight colour.
	 */
	private void showPopupMenu(View btnView) {
		// 一个自定义的布局，作为显示的内容
		View viewPop = LayoutInflater.from(this)
				.inflate(R.layout.popupwind, null);
		if (popupMenu == null) {
			popupMenu = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);

		viewPop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupHeight = viewPop.getMeasuredHeight();
		popupWidth = viewPop.getMeasuredWidth();
		popupMenu.setBackgroundDrawable(new BitmapDrawable());

		TextView hdOption = (TextView) viewPop.findViewById(R.id.key);
		hdOption.setTag(0);
		TextView sdOption = (TextView) viewPop
				.findViewById(R.id.Charactron);
		sdOption.setTag(1);
		if (isHdStream) {
			hdOption.setTextColor(getResources().getColor(R.color.result_points));
			sdOption.setTextColor(getResources().getColor(R.color.black));
		} else {
			hdOption.setTextColor(getResources().getColor(R.color.black));
			sdOption.setTextColor(getResources().getColor(
					R.color.result_points));
		}
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded first, because the early return for a stopped stream would otherwise
				// skip it.
				talkWasActive = talkButton.isSelected() || talkFullscreenButton.isSelected();
				if (!currentDevice.isStarted())
					return;
				popupMenu.dismiss();
				popupMenu = null;
				// Restarting with a new mode stores the mode under the device id before
				// startPlayback, so loadDecodeMode reads the new value.
				stopPlayback();
				int mode = (Integer) v.getTag();
				SetsSp.getInstance(MainYuvShowUI.this).putInt(currentDevice.getDevID(),
						mode);
				isHdStream = mode == 0;

				startPlayback();
				glView.renderer
						.setGLType(glView.renderer.getGLType());
			}
		};

		hdOption.setOnClickListener(listener);

		sdOption.setOnClickListener(listener);

		// v显示在view的上方居中
		int[] location = new int[2];
		btnView.getLocationOnScreen(location);
		int x = location[0] + btnView.getWidth() / 2 - popupWidth / 2;
		int y = location[1] - popupHeight;
		popupMenu.showAtLocation(btnView, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press while the PTZ button is selected only clears that selection.
		// Otherwise talk and sound stop before going back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (ptzButton.isSelected()) {
				ptzButton.setSelected(false);
				return true;
			} else {
				stopTalkAndAudio();
				loadingProgress.setVisibility(View.GONE);
				onBackPressed();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered in onResume and unregistered in onPause, so only one receiver is live at a time.
	 * Only a disconnection shows anything.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new NetworkBroadcastReceiverHelper(this,
				new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {

					@Override
					public void onDisConnected() {
						ToastUtils.showLongToastSafe(R.string.remote_playback_net_error);
					}

					@Override
					public void onConnected() {

					}

					@Override
					public void onWiFiConnected() {
					}

					@Override
					public void onMobConnected() {
					}
				});
		networkReceiver.register();
	}
}
