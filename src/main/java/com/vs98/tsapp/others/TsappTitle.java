/*
 * A title bar with left, centre and right text views, inflated from a layout and styled from
 * tsapptitle XML attributes. The constructor runs initAttrs, which inflates the layout, finds the
 * views and reads attributes into fields. It then runs bindViews, which copies those fields onto
 * the views and wires clicks. Taps are reported to an OnTitleClickListener as 1, 2 or 3; the
 * centre view has its own listener that reports 3 only on the third tap within 500 ms. The left
 * view finishes the hosting Activity unless interceptTag is set, in which case the listener gets
 * the tap.
 */
package com.vs98.tsapp.others;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;

public class TsappTitle extends RelativeLayout implements View.OnClickListener {

    public TextView leftView;
    private TextView middleText;
    private TextView rightView;

    public RelativeLayout leftContainer;
    public RelativeLayout rightContainer;
    public RelativeLayout middleContainer;

    private OnTitleClickListener listener;
    /**
     * Sizes are in sp, the unit setTextSize(float) uses; these defaults apply when the attribute
     * is absent.
     */
    private float titleTextSize = 22;
    private int leftTextSize = 14;
    private int rightTextSize = 14;

    private String middleTextValue;//中心文字的内容
    /**
     * Colours left unset stay 0, which setTextColor draws as fully transparent.
     */
    private int middleTextColor;//中心文字的颜色

    /**
     * A value of 0 makes setBackgroundResource clear the background.
     */
    private int leftBackgroundRes;//左边的图片资源
    private String leftText;//左边的文字
    private int leftTextColor;//左边的文字颜色

    private int rightBackgroundRes;//右边的图片资源
    private String rightText;//右边的文字
    private int rightTextColor;//右边的文字颜色

    private boolean interceptTag;//为true时左边的点击交给监听器处理，不关闭页面

    public TsappTitle(Context context) {
        this(context, null);
    }

    public TsappTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TsappTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(attrs, defStyle);

        bindViews();

    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public void setInterceptTag(boolean interceptTag) {
        this.interceptTag = interceptTag;
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.tsapp_title_bar, this, true);
        leftContainer = (RelativeLayout) findViewById(R.id.leftContainer);
        rightContainer = (RelativeLayout) findViewById(R.id.rightContainer);
        middleContainer = (RelativeLayout) findViewById(R.id.middleContainer);
        leftView = (TextView) findViewById(R.id.leftView);

        middleText = (TextView) findViewById(R.id.middleText);
        rightView = (TextView) findViewById(R.id.rightView);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.tsapptitle, defStyle, 0);
        if (a == null) {
            return;
        }
        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Cases are positions within the tsapptitle styleable array returned by getIndex,
                // so they follow the attribute order declared there; adding or reordering
                // attributes shifts which field each one fills.
                case 2:
                    leftBackgroundRes = a.getResourceId(attr, 0);
                    break;
                case 3:
                    leftText = a.getString(attr);
                    break;
                case 4:
                    leftTextColor = a.getColor(attr, Color.BLACK);
                    break;
                case 5:
                    // getDimension returns pixels, while bindViews passes this value to
                    // setTextSize(float), which reads its argument as sp, so each size read
                    // here is divided by scaledDensity.
                    leftTextSize = Math.round(a.getDimension(attr, 22) / getResources().getDisplayMetrics().scaledDensity);
                    break;
                case 6:
                    // Same pixel-to-sp conversion as case 5, kept as a float without rounding.
                    titleTextSize = a.getDimension(attr, 22) / getResources().getDisplayMetrics().scaledDensity;
                    Log.e("text_size", "initAttrs: " + titleTextSize);
                    break;
                case 7:
                    middleTextValue = a.getString(attr);
                    break;
                case 8:
                    middleTextColor = a.getColor(attr, Color.BLACK);
                    break;
                case 11:
                    rightBackgroundRes = a.getResourceId(attr, 0);
                    break;
                case 12:
                    rightText = a.getString(attr);
                    break;
                case 13:
                    rightTextColor = a.getColor(attr, Color.BLACK);
                    break;
                case 14:
                    // Uses getDimensionPixelSize, which rounds to whole pixels before the
                    // division: 16sp at scaledDensity 2.0 gives 32 px, then 16.
                    rightTextSize = Math.round(a.getDimensionPixelSize(attr, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 22f,
                                    getResources().getDisplayMetrics())) / getResources().getDisplayMetrics().scaledDensity);
                    break;
            }
        }
        // All attribute values have been copied into fields before the array is released.
        a.recycle();
    }

    private void bindViews() {
        middleText.setTextSize(titleTextSize);
        middleText.setText(middleTextValue);
        middleText.setTextColor(middleTextColor);

        leftView.setText(leftText);
        leftView.setTextSize(leftTextSize);
        leftView.setBackgroundResource(leftBackgroundRes);
        leftView.setTextColor(leftTextColor);

        rightView.setText(rightText);
        rightView.setTextSize(rightTextSize);
        rightView.setBackgroundResource(rightBackgroundRes);
        rightView.setTextColor(rightTextColor);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        middleText.setOnClickListener(new OnClickListener() {
            // Uptimes of the last three taps, oldest first; each tap shifts them left and stores
            // the new time at the end.
            private long[] clickTimes = new long[3];

            @Override
            public void onClick(View v) {
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length -1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Taps at 1000, 1200 and 1400 ms leave [1000, 1200, 1400]; 1000 is within 500 ms
                // of now, so 3 fires. A fourth tap at 1450 fires again, since 1200 is still within
                // range.
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {//500毫秒内连续点击三下
                    if (listener != null) {
                        listener.onTitleClick(3);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the left view still closes the page unless interceptTag is set.
        if (listener != null || v == leftView && !interceptTag) {
            // If listener is null, only an un-intercepted left tap gets here; the right and centre
            // branches run only with a listener set.
            if (v == leftView) {
                if (interceptTag) {
                    listener.onTitleClick(1);
                } else {
                    // Nothing closes when the context is not an Activity itself, such as a wrapped
                    // context.
                    if (getContext() instanceof Activity) {
                        Activity a = (Activity) getContext();
                        a.finish();
                        // Called right after finish so the given animations replace the default
                        // close transition.
                        a.overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
                    }
                }
            } else if (v == rightView) {
                listener.onTitleClick(2);
            } else if (v == middleText) {
                listener.onTitleClick(3);
            }
        }
    }


    /**
     * Resets to the XML text first, so an argument that is neither Integer nor String, including
     * null, restores it; an Integer is read as a string resource id.
     */
    public void setMiddleText(Object src) {
        middleText.setText(middleTextValue);
        if (src instanceof Integer) {
            middleText.setText(getResources().getString((Integer) src));
        } else if (src instanceof String) {
            middleText.setText((String) src);
        }
    }

    public void setRightText(int res) {
        // 0 clears the text rather than looking up resource 0, which getString would reject.
        if (res == 0) {
            rightView.setText("");
        } else {
            rightView.setText(getResources().getString(res));
        }
    }

    public void setLeftText(int res) {
        if (res == 0) {
            leftView.setText("");
        } else {
            leftView.setText(getResources().getString(res));
        }
    }

    public void clearRightBackground(){
        // Replaces any drawable background with a fully transparent colour.
        rightView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void clearLeftBackground(){
        leftView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Sets the background, not a compound drawable, so it replaces the XML background or a cleared
     * one.
     */
    public void setLeftDrawable(int res){
        leftView.setBackgroundResource(res);
    }


    public interface OnTitleClickListener {
        /**
         * @param dir 1为左，2为右，3为中间
         */
        void onTitleClick(int dir);
    }

}
