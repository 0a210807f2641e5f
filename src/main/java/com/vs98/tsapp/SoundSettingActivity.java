/*
 * Lets the user toggle the device's audio input and output. onReady asks the device with code
 * 2182, and when a 2183 message arrives onMessage copies its enableIn and enableOut flags into the
 * two checkboxes. The confirm area sends code 2184 with the current checkbox states encoded. A
 * 2185 message confirms the save, shows a toast and leaves the screen after a delay.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.ViewInjector;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.ProgressDialogHelper;

public class SoundSettingActivity extends BaseSettingActivity implements View.OnClickListener{

    @ViewInject(viewId=R.id.tv_title1)
    TextView titleView;
    @ViewInject(viewId=R.id.iv_confirm)
    ImageView confirmButton;
    @ViewInject(viewId=R.id.iv_right_title,click = true)
    LinearLayout rightTitleLayout;
    @ViewInject(viewId=R.id.tv_left_title,click = true)
    TextView leftTitleView;
    @ViewInject(viewId = R.id.sound_in)
    private CheckBox soundInCheck;
    @ViewInject(viewId = R.id.sound_out)
    private CheckBox soundOutCheck;
    private ProgressDialogHelper messageHelper;

    @Override
    void initView() {
        // Must run first: it fills every @ViewInject field, which the lines below dereference.
        ViewInjector.injectViews(this);
        messageHelper=new ProgressDialogHelper(this);
        rightTitleLayout.setOnClickListener(this);
        titleView.setText(R.string.dev_set_list_sound_set);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // The back arrow is scaled to a quarter of its intrinsic size; a compound drawable needs
        // its bounds set before it is attached.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(drawable, null, null, null);
        confirmButton.setBackgroundResource(R.drawable.transparent_bg);
        confirmButton.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_sound_setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
                // Sends the current checkbox states; nothing on screen changes until a 2185
                // message arrives.
                sendRequest(2184,CppStruct.toBuffer(buildAudioRequest()));
                break;
            case R.id.tv_left_title:
                this.onBackPressed();
                break;
        }
    }
    @Override
    protected void onReady() {
        requestCommand(2182,null);
    }

    /**
     * Maps each checkbox to a byte flag, 1 when checked and 0 otherwise.
     */
    protected CppStruct.SMsgAVIoctrlAudioDevice buildAudioRequest() {
        CppStruct.SMsgAVIoctrlAudioDevice audioDevice = new CppStruct.SMsgAVIoctrlAudioDevice();
        audioDevice.enableIn = (byte) (soundInCheck.isChecked() ? 1 : 0);
        audioDevice.enableOut = (byte) (soundOutCheck.isChecked() ? 1 : 0);
        return audioDevice;
    }

    @Override
    public void onMessage(final String did, final int avIOCtrlMsgType, byte[] data) {
        switch (avIOCtrlMsgType){
            default:
                Log.e("SoundSettingActivity","onCfgMsg: 未知配置码 "+avIOCtrlMsgType);
                break;
            case 2183:
                // A null result shows an error and leaves the boxes as they were.
                CppStruct.SMsgAVIoctrlAudioDevice audioDevice = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlAudioDevice.class);
                if (audioDevice != null) {
                    // Only the value 1 counts as enabled; any other byte clears the box.
                    soundInCheck.setChecked(audioDevice.enableIn == 1);
                    soundOutCheck.setChecked(audioDevice.enableOut == 1);
                } else {
                    messageHelper.showMessage(R.string.errys);
                }
                break;
            case 2185:
                ToastUtils.showLongToastSafe(R.string.set_ok);
                exitAfterDelay();
                break;
        }
    }
}
