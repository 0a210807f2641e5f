/*
 * Plays a device recording for a given day. startPlay creates a native player, starts a replay on
 * the device's node and registers itself as the StreamListener. After that, onVideoParams sets up
 * the decoders and onFrame pushes video and audio frames into the player. The player's callbacks
 * size the render texture and send decoded audio to AudioEchoProcessor. playerHandle, ready and
 * waitingKeyFrame are shared between the control methods and these stream callbacks. startPlay
 * always calls stopPlay first, so an instance runs at most one playback.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.R;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.AudioHelper;
import com.vs98.tsapp.AudioEchoProcessor;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;
import com.vs98.tsapp.manager.NetDevManager.ReplayListener;
import com.vs98.tsapp.manager.NetDevManager.StreamListener;
import com.vs98.tsapp.manager.tutk.CppStruct;

public final class RemotePlayer implements StreamListener {
	public DeviceNode session;
	/**
	 * Zero means no native player exists; isPlayerCreated and stopPlay both rely on this.
	 */
	private long playerHandle = 0;
	private Object playHandle;
	private boolean live;
	private boolean ready;
	private boolean waitingKeyFrame;
	private int streamType = -1;
	/**
	 * Set by the first audio callback and cleared in stopPlay, so the next player's first audio
	 * sets up playback again.
	 */
	private Boolean audioStarted = false;
	private GL2JNIViewGesture gestureView;
	long timestamp = 0;
	private NetDevManager manager = NetDevManager.getInstance();

	private AVPlaySDK player = AVPlaySDK.getInstance();
	private Context context;

	public long getPlayerHandle() {
		return playerHandle;
	}

	public RemotePlayer(GL2JNIViewGesture view, Context context) {
		gestureView = view;
		this.context = context;
	}

	public String getDevId() {
		if (session == null) {
			Log.e("RemoteAVPlayer", "getDevID: empty !");
			return "";
		}
		return session.getDevID();
	}

	/**
	 * Returns 1 when the session's type is 1, 0 for any other type, and -1 when no stream is open.
	 * It assumes session is set.
	 */
	public int getStreamType() {
		if (session.isStreamOpen()) {
			streamType = session.getStreamType() != 1 ? 0 : 1;
		} else {
			streamType = -1;
		}
		return streamType;
	}

	public Object getPlayHandle() {
		return this.playHandle;
	}

	public boolean isPlayerCreated() {
		return playerHandle != 0;
	}

	public boolean isPlayable() {
		return isPlayerCreated() && ready;
	}

	/**
	 * Returns false if the replay cannot be started. In that case the player created here stays
	 * alive until the next stopPlay.
	 */
	public boolean startPlay(DevItem item, CppStruct.STimeDay day, ReplayListener listener) {
		stopPlay();

		live = true;

		DeviceNode node = manager.findNode(item);
		// A node error only shows a toast; playback is still attempted.
		if (node.hasError()) {
			ToastUtils.showShortToastSafe(node.getDevID() + context.getResources().getString(R.string.main_infoError));
		}

		playerHandle = player.PlayerCreate();
		player.PlayerSetPlayMode(getPlayerHandle(), AVPlaySDK.QF_PM_FILE_STREAM);
		player.PlayerPlayJ(getPlayerHandle(), new AVPlaySDK.CBOnBitmap() {

			@Override
			public void onData(int width, int height) {
				gestureView.renderer.setTextureSize(width, height);
			}
		}, new AVPlaySDK.CBOnAudioPlay() {

			@Override
			public void onData(byte[] bytes, int length, int sampleRate, int bitWidth, int channels) {
				if (!audioStarted) {
					// the first callback only sets up the audio output
					audioStarted = true;
					AudioEchoProcessor.getInstance().startPlayback(getPlayerHandle(), sampleRate, bitWidth, channels);
				} else {
					AudioEchoProcessor.getInstance().writePlayback(getPlayerHandle(), bytes, length);
					Log.i("RemotePlaySize", String.valueOf(length));
				}

			}
		});

		// session, ready and the renderer's port are set only after the replay handle exists.
		// Until then isPlayable is false and onFrame drops every frame.
		playHandle = manager.replayStart(node, day, this, listener);
		if (playHandle == null) {
			return false;
		}
		session = node;
		waitingKeyFrame = false;
		setReady(true);
		gestureView.renderer.playerPort = getPlayerHandle();
		return true;
	}

	/**
	 * Clears the renderer's port first, so the renderer no longer points at the handle destroyed
	 * below.
	 */
	public void stopPlay() {
		gestureView.renderer.playerPort = 0;
		if (live) {
			session = null;
			if (playHandle != null) {
				manager.replayStop(playHandle);
				playHandle = null;
			}
		} else {
			if (session != null) {
				manager.closeAVStream(session);
				session = null;
			}
		}
		ready = false;
		waitingKeyFrame = false;

		// Stops and destroys the native player, then resets the audio state so a later player
		// starts its own audio output.
		if (playerHandle != 0) {
			player.PlayerStopJ(playerHandle);
			player.PlayerDestroyJ(playerHandle);
			playerHandle = 0;
			audioStarted = false;
			AudioEchoProcessor.getInstance().stopPlayback();
		}
		gestureView.renderer.requestClear();
	}

	public boolean isWaitingKeyFrame() {
		return waitingKeyFrame;
	}

	public void setWaitingKeyFrame(boolean wait) {
		waitingKeyFrame = wait;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * A type of 0 means that stream is absent, and its decoder is left uninitialised.
	 */
	@Override
	public void onVideoParams(int videoType, int audioType, int audioStreamCoding, int audioSample, int audioBits) {
		if (!isPlayerCreated()) {
			return;
		}

		if (videoType != 0) {
			player.PlayerVideoInit(getPlayerHandle(), videoType, 0);
		}
		if (audioType != 0) {
			player.PlayerAudioInit(getPlayerHandle(), audioType,
					audioStreamCoding, audioBits, audioSample);
		}
	}

	@Override
	public void onFrame(byte[] data, int length, int msgType,
						int frameType, long timestamp) {
		if (!isPlayable()) {
			return;
		}
		if (msgType == 0) {
			// frameType is a per-frame flag. While waiting, only flag 1 frames pass. Flag 1 is sent
			// as an I-frame, all others as B-frames.
			if (isWaitingKeyFrame() && frameType != 1) {
				return;
			}
			// during replay, -1 from the player means retry after a short pause
			do {
				int res = player
						.PlayerInputData(getPlayerHandle(), data, length, timestamp,
								frameType == 1 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME);
				if (res == 0) {
					setWaitingKeyFrame(false);
					return;
				}
				if (live && res == -1) {
					NetDevManager.sleepQuietly(100);
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
				} else {
					// Any other failure makes the following frames wait for a flag 1 frame, so
					// decoding restarts from an I-frame.
					setWaitingKeyFrame(true);
					return;
				}
			} while (true);
		}
		if (msgType == 1) {
			// The loop above always returns, so this branch only sees msgType 1. It retries a -1
			// result every 100 ms while live, until the thread is interrupted.
			do {
				int res = player.PlayerInputData(getPlayerHandle(), data, length,
						timestamp, AVPlaySDK.QF_FT_AUDIO);
				if (!live || res != -1) {
					return;
				}
				NetDevManager.sleepQuietly(100);
			} while (!Thread.currentThread().isInterrupted());
		}
	}

	/**
	 * The file name is the path prefix, then a timestamped name built from the device id, then
	 * .jpg. A database record is written only if the capture returns 0.
	 */
	public void saveScreenshot(String path) {
		if(path.isEmpty()){
			Log.e("RemoteAVPlayer","存储图片路径前缀为空！");
			return;
		}
		if (getDevId() == null || getDevId().equals("")) {
			return;
		}
		if (!isPlayable()) {
			ToastUtils.showLongToastSafe(R.string.decode_fail);
			return;
		}
		Pcture pic = new Pcture();
		Long time = System.currentTimeMillis();
		String filePath = path + AppUtils.timestampName(getDevId()) + ".jpg";
		int res = player.PlayerCaptureIamge(getPlayerHandle(), filePath);
		if (res != 0) {
			return;
		}
		AudioHelper.playRawResource(context, R.raw.camera_click);
		ToastUtils.showLongToastSafe(R.string.playView_has_screenshot);
		pic.time = time;
		pic.FilePath = filePath;
		// The panorama type, as the live view stores it: the camera's mode, -1 for others.
		pic.type = session.isPanoramaDevice() ? session.getPanoramaMode() : -1;
		// Whole days since the epoch: a time of 172,800,000 ms gives 172,800 s, then 7,200, then
		// 2.
		pic.date = (int) (time / 1000 / 24 / 3600);
		try {
			DBHelper.getInstance(context).save(pic);
		} catch (org.xutils.ex.DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when there is no session. For a session without audio input it returns true
	 * only when disabling is requested. Otherwise it returns the result of setMuted.
	 */
	public boolean setAudioEnabled(boolean enabled) {
		if (session == null) {
			return false;
		} else if (!session.hasAudioIn()) {
			return !enabled;
		} else {
			return AudioEchoProcessor.getInstance().setMuted(!enabled);
		}
	}

}
