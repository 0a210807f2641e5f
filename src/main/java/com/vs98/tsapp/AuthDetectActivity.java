/*
 * Sets up the title bar for the alert settings screen and its on/off switch. ViewInjector fills
 * the annotated view fields from their ids. onReady sends request 2178 with no payload. Replies
 * arrive in onMessage, keyed by message type. The left title closes the screen, and the right
 * title is hidden.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.util.ViewInjector;

/**
 * 认证侦测
 */
public class AuthDetectActivity extends BaseSettingActivity implements View.OnClickListener {


    @ViewInject(viewId = R.id.tv_title1)
    private TextView title;
    @ViewInject(viewId = R.id.iv_right_title, click = true)
    private LinearLayout rightTitle;
    @ViewInject(viewId = R.id.tv_left_title, click = true)
    private TextView leftTitle;
    @ViewInject(viewId = R.id.auth_detect_on_off)
    private CheckBox authDetectSwitch;

    @Override
    void initView() {
        // Fills the annotated fields from their view ids, so this call must come before the
        // following lines use leftTitle, title or rightTitle.
        ViewInjector.injectViews(this);
        Drawable dwLeft = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        dwLeft.setBounds(0, 0, dwLeft.getIntrinsicWidth() / 4, dwLeft.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(dwLeft, null, null, null);
        title.setText(R.string.dev_set_list_aler_set);
        rightTitle.setVisibility(View.INVISIBLE);
        leftTitle.setOnClickListener(this);
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.auth_detect);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_detect_on_off:
                // Flips the selected state, not the checked state, so the switch's visible look
                // depends on how its drawable maps selection.
                authDetectSwitch.setSelected(!authDetectSwitch.isSelected());
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onReady() {
        // The reply is handled in onMessage, where it arrives with a message type.
        requestCommand(2178, null);
    }


    @Override
    public void onMessage(String devId, int type, byte[] data) {
        switch (type) {
            // Type 2219 is matched and not logged, while every other type is logged as an unknown
            // setting code.
            case 2219:
                break;
            default:
                Log.e("AuthDetectActivity", "onCfgMsg: 未知配置码 " + type);
                break;
        }
    }
}
