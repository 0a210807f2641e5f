package com.vs98.tsapp;

import android.view.View;
import android.widget.TextView;

/**
 * Alarm settings of one device (opened from its settings menu with the "devID" extra). It also gives
 * the schedule screens their "H:mm" time texts.
 */
public class BaojinActivity extends BaseSettingActivity implements View.OnClickListener {

    private TextView leftTitle;

    /** "8:05" for 8 h 5 min. */
    public static String formatTime(int hour, int min) {
        return String.format("%d:%02d", hour, min);
    }

    /** Minutes after midnight of an "H:mm" text, e.g. 485 for "8:05"; 0 when it is no such text. */
    public static int parseMinutes(String time) {
        String[] parts = time.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_baojin);
    }

    @Override
    void initView() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_aler_set);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setOnClickListener(this);
    }

    @Override
    protected void onReady() {
    }

    /** Starts recording the alarm sound (the hold-to-record dialog's press). */
    public void registerNetworkListener() {
    }

    /** Stops recording the alarm sound. */
    public void stopRecording() {
    }

    @Override
    public void onClick(View v) {
        if (v == leftTitle) {
            finishWithAnimation();
        }
    }
}
