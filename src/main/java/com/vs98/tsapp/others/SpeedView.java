/*
 * Builds its nine rows once in the constructor: each row shows a label and carries the matching
 * player speed code as its tag, and the view itself is the click listener of every row.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.PlaySDK.AVPlaySDK;

/**
 * The playback speed chooser: one row per speed, from 1/8x to 32x. A tap hands the player's
 * speed code (AVPlaySDK.QFPS_*) to the listener.
 */
public class SpeedView extends LinearLayout implements View.OnClickListener {
    public interface SpeedChangeListener {
        void onSpeedChanged(int speed);
    }

    /**
     * LABELS and SPEEDS are read by the same index, so a speed added or moved must change both
     * arrays in the same place.
     */
    private static final String[] LABELS = {"1/8X", "1/4X", "1/2X", "1X", "2X", "4X", "8X", "16X", "32X"};
    private static final int[] SPEEDS = {AVPlaySDK.QFPS_Slow3, AVPlaySDK.QFPS_Slow2, AVPlaySDK.QFPS_Slow1,
            AVPlaySDK.QFPS_PLayNormal, AVPlaySDK.QFPS_Fast1, AVPlaySDK.QFPS_Fast2, AVPlaySDK.QFPS_Fast3,
            AVPlaySDK.QFPS_Fast4, AVPlaySDK.QFPS_Fast5};
    private SpeedChangeListener listener;

    public SpeedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        for (int i = 0; i < LABELS.length; i++) {
            TextView row = new TextView(context);
            row.setText(LABELS[i]);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER);
            row.setTag(SPEEDS[i]);
            row.setOnClickListener(this);
            // Height 0 with weight 1 makes the nine rows share the view's height equally.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setSpeedListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag was stored as an int and comes back boxed, hence the Integer cast; without a
            // listener a tap does nothing.
            listener.onSpeedChanged((Integer) v.getTag());
        }
    }
}
