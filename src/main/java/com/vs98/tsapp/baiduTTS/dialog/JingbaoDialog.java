/*
 * Press-and-hold dialog that records through the owning BaojinActivity, capped by a countdown.
 * ACTION_DOWN starts recording, marks the button selected and starts a once-a-second Handler tick
 * that updates the hint. The tick stops everything when the count reaches 10, and ACTION_UP stops
 * it earlier. The button's selected flag, elapsedSeconds and the handler's queued tick are shared
 * by both paths, and each stop path resets all three. onResult then ends any pending task and
 * dismisses the dialog on success.
 */
package com.vs98.tsapp.baiduTTS.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.n;
import com.vs98.tsapp.BaojinActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.utils.ScreenUtils;
import com.vs98.tsapp.manager.TtsManager;

/**
 * 警报语音上传对话框
 */
public class JingbaoDialog extends Dialog implements View.OnTouchListener {

    protected TtsManager.UploadTask resultListener;
    private BaojinActivity activity;
    private ImageView uploadButton;
    private TextView hintView;
    private StateCallback callback;
    /**
     * Set on press and release; their difference decides between the long and short release paths.
     */
    long pressStartTime, pressEndTime;
    private String timeHintFormat;
    private String countdownText, defaultHint;
    /**
     * Counts the ticks since the current press; every stop path resets it to 0.
     */
    private int elapsedSeconds = 0;
    /**
     * Created lazily on the first press and bound to the thread that handles touches.
     */
    private Handler handler;

    public JingbaoDialog(BaojinActivity activity, StateCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jingbao);
        Window window = getWindow();
        //去除标题下面的分割线
        View divider = findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(activity);
        params.height = ScreenUtils.getScreenHeight(activity) / 3;
        window.setAttributes(params);
        uploadButton = (ImageView) window.findViewById(R.id.jingbao_hecheng_upload);
        hintView = (TextView) window.findViewById(R.id.jingbao_hecheng_hint);

        Drawable icon = activity.getResources().getDrawable(R.drawable.upjingbao_recoder_selector_btn);
        // The drawable's bounds are set to a quarter of its intrinsic size and the button to half,
        // e.g. a 200x200 drawable gives a 100x100 button.
        icon.setBounds(0, 0, icon.getIntrinsicWidth() / 4, icon.getIntrinsicHeight() / 4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2);
        uploadButton.setLayoutParams(lp);

        uploadButton.setOnTouchListener(this);
        // The format takes one integer, the seconds left; both hints start at 10.
        timeHintFormat = activity.getResources().getString(R.string.jingbao_time_15);
        defaultHint = String.format(timeHintFormat, 10);
        countdownText = String.format(timeHintFormat, 10);
        hintView.setText(defaultHint);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                view.setSelected(true);
                activity.startRecord();
                if (handler == null) {
                    handler = new Handler();
                }
                // 每秒刷新倒计时，满10秒自动结束
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first run is immediate, so the hint shows 9 at once; each later run
                        // adds one, and the tenth run, about 9 s after the press, takes the stop
                        // path.
                        elapsedSeconds++;
                        countdownText = String.format(timeHintFormat, (10 - elapsedSeconds));
                        if (elapsedSeconds < 10) {
                            hintView.setText(countdownText);
                            handler.postDelayed(this, 1000);
                            return;
                        }
                        // Clearing selected is what lets a later ACTION_UP skip its own stop.
                        view.setSelected(false);
                        elapsedSeconds = 0;
                        activity.stopRecord();
                        callback.onStateChanged(false);
                        hintView.setText(defaultHint);
                        // Drops any tick still queued on this handler.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                pressEndTime = System.currentTimeMillis();
                // A countdown that ran out has already finished this press.
                if (!view.isSelected()) {
                    break;
                }
                // Over 1000 ms the recording is stopped and the callback is told. A shorter press
                // stops the recording, resets the countdown and shows a hint.
                if (pressEndTime - pressStartTime > 1000L) {
                    elapsedSeconds = 0;
                    hintView.setText(defaultHint);
                    view.setSelected(false);
                    activity.stopRecord();
                    callback.onStateChanged(false);
                    // Removing the queued ticks stops the countdown; the short path below does the
                    // same but never calls the callback.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    n.a(activity.getResources().getString(R.string.jingbao_time_short));
                    hintView.setText(defaultHint);
                    elapsedSeconds = 0;
                    view.setSelected(false);
                    activity.stopRecord();
                    handler.removeCallbacksAndMessages(null);
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which this view needs in order to receive the later
        // ACTION_UP.
        return true;
    }

    /**
     * 上传结果
     * @param isOk 结果
     */
    public void onResult(Boolean isOk) {
        //上传完成
        if (resultListener != null && !resultListener.isFinished()) {
            resultListener.finish();
        }
        // The pending task is finished first, so it ends whether or not the upload worked; a
        // failure leaves the dialog open.
        if (!isOk) {
            n.a(activity.getResources().getString(R.string.jingbao_uploading));
            return;
        }
        dismiss();
    }

    /**
     * Both stop paths shown pass false.
     */
    public interface StateCallback {
        void onStateChanged(boolean isOkUpload);
    }
}
