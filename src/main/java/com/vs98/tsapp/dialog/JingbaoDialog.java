/*
 * Shows a bottom sheet, one third of the screen high, with a hold-to-record button and a countdown
 * hint. Pressing the button starts recording on the owning BaojinActivity and starts a Handler
 * loop that ticks once a second. Releasing the button, or the count reaching ten, stops recording
 * and resets the state. onTouch and the loop share the count, the hint and the button's selected
 * flag, and the selected flag tells the release path whether the countdown already ended the
 * press. onRecordResult takes an outcome, releases any unfinished uploader and dismisses only on
 * success.
 */
package com.vs98.tsapp.dialog;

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

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.BaojinActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.util.InputValidator;


public class JingbaoDialog extends Dialog implements View.OnTouchListener {

    private BaojinActivity activity;
    private RecordCallback listener;
    private ImageView uploadView;
    protected NetDevManager.FileUploader uploader;
    private TextView hintView;
    private Handler handler;
    private String timeFormat;
    private String defaultHint;
    private String countHint;
    /**
     * Ticks of the current countdown. It is reset to 0 on every ending path, so each press starts
     * from 10.
     */
    private int count = 0;

    public JingbaoDialog(BaojinActivity activity, RecordCallback listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jingbao);
        Window window=getWindow();
        // Looks up the platform title divider by name. If no such view is found, the null check
        // skips recoloring it.
        View divider= findViewById(activity.getResources().getIdentifier("android:id/titleDivider",null,null));
        if (divider!=null){
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params=window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width= InputValidator.getScreenWidth(activity);
        // Width is the full screen width and height is a third of the screen height. For example,
        // a 1920 px tall screen gives 640 px.
        params.height= InputValidator.getScreenHeight(activity)/3;
        window.setAttributes(params);

        uploadView= (ImageView) window.findViewById(R.id.jingbao_hecheng_upload);
        hintView= (TextView) window.findViewById(R.id.jingbao_hecheng_hint);

        Drawable drawable= activity.getResources().getDrawable(R.drawable.upjingbao_recoder_selector_btn);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth()/4,drawable.getIntrinsicHeight()/4);
        // Sizes the button to half the selector drawable's intrinsic size. For example, a 200x200
        // drawable gives a 100x100 button.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
        uploadView.setLayoutParams(lp);
        uploadView.setOnTouchListener(this);

        timeFormat = activity.getResources().getString(R.string.jingbao_time_15);
        // Both hints start from the format filled with 10, the full countdown in seconds.
        defaultHint = String.format(timeFormat,10);
        countHint = String.format(timeFormat,10);
        hintView.setText(defaultHint);
    }

    /**
     * Press and release times in milliseconds. ACTION_UP compares them to tell a hold from a short
     * tap.
     */
    long downTime,upTime;
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                v.setSelected(true);
                activity.startRecording();
                // One Handler is created on the first press and reused for every later press.
                if (handler == null) {
                    handler = new Handler();
                }
                // The first tick runs at once, so count becomes 1 and the hint shows 9. Each later
                // tick is posted 1000 ms after the previous one, so the tenth tick, reaching count
                // 10, comes about 9 seconds after the press.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        countHint = String.format(timeFormat,10-count);
                        // At count 10 the countdown ends the press itself. Clearing the selected
                        // state makes the later ACTION_UP skip, and removing callbacks stops the
                        // loop.
                        if (count >= 10) {
                            v.setSelected(false);
                            count = 0;
                            activity.stopRecording();
                            listener.onRecordFinished(false);
                            hintView.setText(defaultHint);
                            handler.removeCallbacksAndMessages(null);
                        } else {
                            hintView.setText(countHint);
                            handler.postDelayed(this, 1000);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // A countdown that ran out has already finished this press.
                if (!v.isSelected()) {
                    break;
                }
                // A hold longer than 1000 ms counts as a recording. A shorter tap stops the
                // recording and resets the countdown, without finishing the recording.
                if (upTime - downTime > 1000) {
                    // Resets the same state the countdown's own ending resets, so the next press
                    // starts from a full count.
                    count = 0;
                    hintView.setText(defaultHint);
                    v.setSelected(false);
                    activity.stopRecording();
                    this.listener.onRecordFinished(false);
                    handler.removeCallbacksAndMessages(null);
                } else {
                    ToastUtils.showShortToastSafe(activity.getResources().getString(R.string.jingbao_time_short));
                    hintView.setText(defaultHint);
                    count = 0;
                    v.setSelected(false);
                    activity.stopRecording();
                    // Removing callbacks also drops the next tick that is already posted, so count
                    // stays at the 0 set above.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
        }
        // Returning true consumes every touch event on the button. Because ACTION_DOWN is
        // consumed, the rest of the gesture, including ACTION_UP, is delivered here.
        return true;
    }

    /**
     * Releases the uploader only if it exists and is not done. A false result keeps the dialog
     * open and shows the uploading toast, while true dismisses it.
     */
    public void onRecordResult(Boolean finished){
        if (null != uploader && !uploader.isDone()) {
            uploader.release();
        }
        if (!finished){
            ToastUtils.showShortToastSafe(activity.getResources().getString(R.string.jingbao_uploading));
        }else{
            dismiss();
        }
    }

    /**
     * Receives the end of a recording. Both calls in onTouch pass false.
     */
    public interface RecordCallback {
        void onRecordFinished(boolean finished);
    }
}
