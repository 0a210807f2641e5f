/*
 * Plays one local video file with play/pause, mute and seek controls, in a square view in portrait
 * and full screen in landscape. onCreate binds the views, sizes the GL view and reads a
 * VideoImageBean from the "GLdata" extra. The first onResume builds a PlayController, which opens
 * the file through AVPlaySDK, points the GL renderer at the player handle and starts playback. A
 * CountDownTimer ticking every 500 ms then updates the seek bar and time text and stops the player
 * when the file ends, while audio chunks from the SDK go to AudioEchoProcessor. onPause pauses
 * playback and stops the timer, and onDestroy releases the player before the renderer.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.TsappGLViewType;

/**
 * Activity for local playback of video and audio
 * 本地视频回放界面，含播放和调节音量
 */
public class LocalPlayBackActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private TextView leftTitle;
    private RelativeLayout playButton;
    private RelativeLayout volumeButton;
    private RelativeLayout controlBar;
    private SeekBar seekBar;
    private TextView timeStatus;

    private TsappGLViewType glType;
    private PlayController controller;
    private CountDownTimer timer;

    private VideoImageBean videoImage;
    private GL2JNIViewGesture glView;
    /**
     * Set once the first audio chunk has started AudioEchoProcessor output, and cleared when the
     * file ends so the next play starts output again.
     */
    private boolean audioStarted;

    public LocalPlayBackActivity() {
        this.audioStarted = false;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_back);
        // Order matters: initViews finds the views the next two calls use. loadVideoInfo must also
        // set videoImage before onResume builds the controller, whose constructor reads it.
        this.initViews();
        this.initGlLayout();
        this.loadVideoInfo();
    }

    public void initViews() {
        this.glView = (GL2JNIViewGesture) this.findViewById(R.id.playback_GLView);
        this.titleView = (TextView) this.findViewById(R.id.tv_title1);
        this.leftTitle = (TextView) this.findViewById(R.id.tv_left_title);

        this.leftTitle.setOnClickListener(this);
        this.findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.transparent_bg);
        this.findViewById(R.id.iv_right_title).setVisibility(View.GONE);

        Drawable drawable = this.getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        // setCompoundDrawables draws at the bounds set above, a quarter of the intrinsic width and
        // height.
        this.leftTitle.setCompoundDrawables(drawable, null, null, null);
        this.glType = (TsappGLViewType) this.findViewById(R.id.gl_type);

        this.timeStatus = (TextView) this.findViewById(R.id.time_status);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekBar_play);

        this.playButton = (RelativeLayout) this.findViewById(R.id.btn_playback);
        this.volumeButton = (RelativeLayout) this.findViewById(R.id.btn_volume);
        this.controlBar = (RelativeLayout) this.findViewById(R.id.control_bar);

        this.playButton.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        this.leftTitle.setOnClickListener(this);
    }

    public void initGlLayout() {
        DisplayMetrics screenSize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        // Portrait size is a square whose side is the screen width, for example 1080 × 1080 on a
        // screen 1080 pixels wide.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(screenSize.widthPixels,
                screenSize.widthPixels);
        this.glView.setLayoutParams(para);
    }

    public void loadVideoInfo() {
        // The extra must be present. Its type picks the GL layout, its time fills the title, and
        // the controller later opens its video_path.
        this.videoImage = this.getIntent().getParcelableExtra("GLdata");
        this.glType.setUiGLView(this.glView);
        this.glType.setGLType(this.videoImage.type);
        this.glType.applyType();
        // videoImage.time is shown in the title in the yyyy-MM-dd HH:mm:ss pattern.
        String time = FormatUtils.formatTime(this.videoImage.time, "yyyy-MM-dd HH:mm:ss");
        this.titleView.setGravity(Gravity.LEFT);
        this.titleView.setText(time + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built once on the first resume, and the constructor opens the file and starts playing.
        // Later resumes restart the progress timer that onPause stopped, unless playback had ended.
        if (this.controller == null) {
            this.controller = new PlayController();
        } else if (timer != null && this.controller.playerHandle > 0) {
            timer.start();
        }
        this.glView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The controller is built in onResume; the player is released before the renderer.
        this.controller.releasePlayer();
        this.glView.renderer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing keeps the player and its position; only the progress timer stops, and onResume
        // restarts it.
        this.controller.pausePlayback();
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_playback:
                this.controller.togglePlay();
                break;
            case R.id.btn_volume:
                this.controller.toggleVolume();
                break;
            case R.id.tv_left_title:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int currentOrientation = this.getResources().getConfiguration().orientation;

        DisplayMetrics screenSize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        // Landscape goes full screen, with the GL view filling its parent and the control bar
        // passed to glView.setView. Portrait drops the flag, restores the width-sized square,
        // shows the bar and passes it to clearView.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.glView.setLayoutParams(para);
            this.glView.setView(this.controlBar);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(screenSize.widthPixels,
                    screenSize.widthPixels);
            this.glView.setLayoutParams(para);
            this.controlBar.setVisibility(View.VISIBLE);
            this.glView.clearView(this.controlBar);
        }
    }

    /**
     * playerHandle 0 means no player, and -1 means the progress timer stopped the file at its end;
     * its player is then released at the next open or at destroy.
     * The play button's selected state stands for playing.
     */
    private class PlayController {
        /**
         * Length reported by PlayerGetTotalTime, in the same unit as PlayerGetCurrentTime; seeking
         * and progress are scaled by it.
         */
        private int totalTime;
        private int currentTime;
        /**
         * Result of the last open or play call: 0 after a successful open, and negative after a
         * failed play.
         */
        private int status;
        private AVPlaySDK player;
        private Long playerHandle;

        public PlayController() {
            this.status = -1;
            this.playerHandle = 0L;
            this.player = AVPlaySDK.getInstance();

            // Maps the video type to a renderer GL type: -1 to 5, 0 to 0, and 1 or 2 to 6. Any
            // other value leaves the renderer's type as it was.
            switch (LocalPlayBackActivity.this.videoImage.type) {
                case -1:
                    LocalPlayBackActivity.this.glView.renderer.setGLType(5);
                    break;
                case 0:
                    LocalPlayBackActivity.this.glView.renderer.setGLType(0);
                    break;
                case 1:
                case 2:
                    LocalPlayBackActivity.this.glView.renderer.setGLType(6);
                    break;
            }

            LocalPlayBackActivity.this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    // Maps the bar's 0 to 100 progress onto the total time, plus one: progress 50
                    // with totalTime 120 gives round(60) + 1 = 61.
                    int time = Math.round((progress / 100f) * PlayController.this.totalTime) + 1;
                    // After the end of the file the handle is -1. The file is then reopened, which
                    // starts it playing, seeked and paused, so the button shows paused; a failed
                    // pause stops here.
                    if (PlayController.this.playerHandle == -1) {
                        PlayController.this.openAndPlay();
                        PlayController.this.player.PlayerSeekTime(PlayController.this.playerHandle, time);
                        int ret = PlayController.this.player.PlayerSetPlayState(PlayController.this.playerHandle, AVPlaySDK.QFPS_Pause);
                        if (ret < 0) {
                            return;
                        }
                        LocalPlayBackActivity.this.playButton.setSelected(false);
                    }
                    // Seeks only while the SDK reports the file is not over (0); for a file
                    // reopened above, this seeks to the same point a second time.
                    int isOver = PlayController.this.player.PlayerIsOver(PlayController.this.playerHandle);
                    if (isOver == 0) {
                        PlayController.this.player.PlayerSeekTime(PlayController.this.playerHandle, time);
                    }
                }
            });
            // Playback starts as soon as the controller is built.
            this.openAndPlay();
        }

        public void pausePlayback() {
            // Acts only while playing; if the SDK rejects the pause, the button stays selected.
            if (LocalPlayBackActivity.this.playButton.isSelected()) {
                int ret = this.player.PlayerSetPlayState(this.playerHandle, AVPlaySDK.QFPS_Pause);
                if (ret < 0) {
                    return;
                }
                LocalPlayBackActivity.this.playButton.setSelected(false);
            }
        }

        public void openAndPlay() {
            // Any earlier player is destroyed first, so each controller has at most one open
            // handle.
            this.releasePlayer();
            this.playerHandle = this.player.PlayerCreate();
            // A zero handle means creation failed; the handle stays 0 and nothing is opened.
            if (this.playerHandle == 0) {
                return;
            }
            this.status = this.player.PlayerOpenFile(this.playerHandle, LocalPlayBackActivity.this.videoImage.video_path);
            // After a failed open the handle stays set but is not bound to the renderer; the next
            // releasePlayer destroys it.
            if (this.status != 0) {
                ToastUtils.showLongToastSafe(R.string.local_playback_open_file_fail);
                return;
            }

            // The renderer draws from this handle; releasePlayer clears it again.
            LocalPlayBackActivity.this.glView.renderer.playerPort = this.playerHandle;
            // The clip argument is the type plus one, so type -1 passes 0 and type 2 passes 3.
            this.player.PlayerClipVideo(this.playerHandle, LocalPlayBackActivity.this.videoImage.type + 1, 0, 0);

            LocalPlayBackActivity.this.playButton.setSelected(true);
            this.startPlayback();
        }

        public void releasePlayer() {
            // A file stopped at its end (-1) still has its player, which the renderer holds.
            if (this.playerHandle == -1) {
                this.playerHandle = LocalPlayBackActivity.this.glView.renderer.playerPort;
            }
            if (this.playerHandle == 0) {
                return;
            }
            // The renderer's port is cleared before the handle is destroyed. The handle is then
            // reset to 0, so a second call returns early.
            LocalPlayBackActivity.this.glView.renderer.playerPort = 0L;
            this.player.PlayerDestroyJ(this.playerHandle);
            this.playerHandle = 0L;
        }

        public void togglePlay() {
            if (LocalPlayBackActivity.this.playButton.isSelected()) {
                this.currentTime = this.player.PlayerGetCurrentTime(this.playerHandle);
                int ret = this.player.PlayerSetPlayState(this.playerHandle, AVPlaySDK.QFPS_Pause);
                if (ret < 0) {
                    return;
                }
                LocalPlayBackActivity.this.playButton.setSelected(false);
            } else {
                // When not playing, a file the SDK reports as not over (0) resumes in place, and
                // any other value reopens it from the start.
                int isOver = this.player.PlayerIsOver(this.playerHandle);
                if (isOver == 0) // 未结束-暂停然后选择播放
                {
                    Log.i("PlayBackActivity", "未结束继续播放");
                    int ret = this.player.PlayerSetPlayState(this.playerHandle, AVPlaySDK.QFPS_Playing);
                    if (ret < 0) {
                        return;
                    }
                    LocalPlayBackActivity.this.playButton.setSelected(true);
                } else // 已结束!0
                {
                    Log.i("PlayBackActivity", "重新播放");
                    this.openAndPlay();
                }
            }
        }

        public void toggleVolume() {
            // A selected volume button means sound on: from selected, the click mutes and
            // deselects; from unselected, it unmutes and selects.
            boolean selected = LocalPlayBackActivity.this.volumeButton.isSelected();
            if (selected) {
                AudioEchoProcessor.getInstance().setMuted(true);
            } else {
                AudioEchoProcessor.getInstance().setMuted(false);
            }
            LocalPlayBackActivity.this.volumeButton.setSelected(!selected);

        }

        public void startPlayback() {
            Log.i("PlayBackActivity", "开始播放");
            // Mute follows the button on every start, so a reopened file keeps the current choice.
            AudioEchoProcessor.getInstance().setMuted(
                    !LocalPlayBackActivity.this.volumeButton.isSelected());
            // The bitmap callback passes each frame size to the renderer's texture.
            this.status = this.player.PlayerPlayJ(this.playerHandle, new AVPlaySDK.CBOnBitmap() {
                @Override
                public void onData(int width, int height) {
                    LocalPlayBackActivity.this.glView.renderer.setTextureSize(width, height);
                }
            }, new AVPlaySDK.CBOnAudioPlay() {
                @Override
                public void onData(byte[] data, int nLen, int sampleRate, int bitWidth, int channels) {
                    // The first chunk only starts output with its sample rate, bit width and
                    // channel count, and is not written itself; every later chunk is written.
                    if (!LocalPlayBackActivity.this.audioStarted) {
                        AudioEchoProcessor.getInstance().startPlayback(
                                PlayController.this.playerHandle, sampleRate, bitWidth, channels);
                        LocalPlayBackActivity.this.audioStarted = true;
                    } else {
                        AudioEchoProcessor.getInstance()
                                .writePlayback(PlayController.this.playerHandle, data, nLen);
                    }

                }
            });
            // A failed play only shows a toast; the total time is still read and the timer still
            // started.
            if (this.status < 0) {
                ToastUtils.showLongToastSafe(R.string.local_playback_play_fail);
            }

            this.totalTime = this.player.PlayerGetTotalTime(this.playerHandle);
            // A negative total is only logged and kept, so the progress math below runs with it.
            if (this.totalTime < 0) {
                Log.e("PlayBackActivity", "总时间获取异常：totalTime = " + this.totalTime);

            }
            // Integer.MAX_VALUE ms is about 24.8 days, so in practice the timer ticks every 500 ms
            // until it is cancelled. The timer field is replaced on each start.
            timer = new CountDownTimer(Integer.MAX_VALUE, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int curTime = PlayController.this.player.PlayerGetCurrentTime(PlayController.this.playerHandle);
                    Log.i("PlayBackActivity", "play video curTime = " + curTime + " totalTime = " + PlayController.this.totalTime);
                    // Percent played, rounded up: curTime 30 of totalTime 120 gives ceil(25.0) =
                    // 25. With totalTime 0 the float division gives Infinity or NaN, which the int
                    // cast below turns into Integer.MAX_VALUE or 0.
                    double seekValue = Math.ceil(((float) curTime / (PlayController.this.totalTime + 0f)) * 100);
                    int isOver = PlayController.this.player.PlayerIsOver(PlayController.this.playerHandle);
                    // A nonzero result means the file is over, so the player is stopped. Only a
                    // successful stop cancels the timer, sets the handle to -1, shows the button
                    // as paused and stops audio output; a failed stop is tried again on the next
                    // tick.
                    if (isOver != 0) {
                        int ret = PlayController.this.player.PlayerStopJ(PlayController.this.playerHandle);
                        if (ret != 0) {
                            return;
                        }
                        this.cancel();
                        PlayController.this.playerHandle = -1L;
                        LocalPlayBackActivity.this.playButton.setSelected(false);
                        LocalPlayBackActivity.this.audioStarted = false;
                        AudioEchoProcessor.getInstance().stopPlayback();
                    }
                    // On the tick that detects the end, the bar and the text still update, using
                    // the time read at the start of that tick.
                    LocalPlayBackActivity.this.seekBar.setProgress((int) seekValue);
                    // Shows current and total time as hours:minutes:seconds, each part formatted
                    // by TimeView.
                    LocalPlayBackActivity.this.timeStatus.setText(String.format("%s:%s:%s/%s:%s:%s",
                            TimeView.formatHours(curTime),
                            TimeView.formatMinutes(curTime),
                            TimeView.formatSeconds(curTime),
                            TimeView.formatHours(PlayController.this.totalTime),
                            TimeView.formatMinutes(PlayController.this.totalTime),
                            TimeView.formatSeconds(PlayController.this.totalTime)));
                }

                @Override
                public void onFinish() {
                }

            };
            timer.start();
        }
    }

}
