/*
 * Shows the memory card status of a device and lets the user format it. Every status update flows
 * through StatusHandler: a 2135 reply is decoded and posted as message 1 carrying the response,
 * while a message 1 with no response makes updateStatus request 2134 again. That
 * request-and-repost cycle forms a one-second polling loop for states that may still change.
 * sdStatus records the last reported state so the format button can refuse to act when there is no
 * card, the card is read-only or a format is already running. onDestroy clears queued messages and
 * drops the handler so late replies are ignored.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vs98.tsapp.manager.tutk.CppStruct;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class TFManagerActivity extends BaseSettingActivity implements View.OnClickListener{
    private TextView sdSizeView;
    private TextView availableSizeView;
    private TextView sdStateView;
    private Button formatButton;
    private StatusHandler statusHandler;
    /**
     * Set when a format is sent and cleared by a normal status report.
     */
    private boolean formatting;//是否在格式化中
    /**
     * Starts at 0, the no-card value, so formatting is refused until a first status has arrived.
     */
    private int sdStatus;//sd状态码
    private TextView leftTitleView;
    private static final String TAG = "TFManagerActivity";

    @Override
    void initView() {
        statusHandler = new StatusHandler(this);

        TextView titleView =(TextView) findViewById(R.id.tv_title1);
        titleView.setText(R.string.dev_set_list_tf_manager);
        sdSizeView = (TextView) findViewById(R.id.sd_size);
        availableSizeView = (TextView) findViewById(R.id.available_size);
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        leftTitleView.setOnClickListener(this);
        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
        formatButton = (Button) findViewById(R.id.sdFormat);
        // The button starts with no listener and the disabled look; updateStatus enables it for
        // states 1, 2 and 3.
        formatButton.setOnClickListener(null);
        formatButton.setBackgroundResource(R.drawable.bg_type_select);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(drawable, null, null, null);
        sdStateView = (TextView) findViewById(R.id.sd_state);
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_tf_manager);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending polls before nulling the handler; onMessage checks for null, so replies
        // arriving afterwards post nothing.
        statusHandler.removeCallbacksAndMessages(null);
        statusHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                this.onBackPressed();
                break;
            case R.id.sdFormat:
                //无卡、格式化中或只读时不格式化
                if(sdStatus==0||sdStatus==5||sdStatus==4){
                    return;
                }

                // Confirmation dialog; only the yes choice sends the format command.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.del_dialog_item, null, false);
                TextView yesView = (TextView) dialogView.findViewById(R.id.yes);
                TextView noView = (TextView) dialogView.findViewById(R.id.no);
                TextView hintView = (TextView) dialogView.findViewById(R.id.hint);
                hintView.setText(R.string.format_info);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final CppStruct.SMsgAVIoctrlFormatExtStorageReq req = new CppStruct.SMsgAVIoctrlFormatExtStorageReq();
                        // Targets storage 0 with a 4-byte reserved field that Java initialises to
                        // zeros.
                        req.storage = 0;
                        req.reserved = new byte[4];

                        sendCommand(896, CppStruct.toBuffer(req));
                        formatting = true;
                        // Drops any queued poll, then posts an empty message 1 whose null response
                        // triggers an immediate status request, so progress shows without waiting
                        // a second.
                        statusHandler.removeCallbacksAndMessages(null);
                        statusHandler.sendEmptyMessage(1);
                        sdStateView.setText(R.string.formating);
                        // The button stays disabled until a later status report enables it again.
                        formatButton.setOnClickListener(null);
                        formatButton.setBackgroundResource(R.drawable.bg_type_select);
                    }
                });
                dialog.show();

                break;
        }
    }

    @Override
    protected void onReady() {
        requestCommand(2134, null);
    }

    @Override
    public void onMessage(final String did, final int avIOCtrlMsgType, byte[] data) {
        switch (avIOCtrlMsgType) {
            case 2135:
                // A null decode result is still posted: updateStatus treats a null response as a
                // cue to ask again.
                final CppStruct.SMsgAVIoctrlGetSDCardResp resp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                if (statusHandler == null) {
                    return;
                }
                Message message = statusHandler.obtainMessage();
                message.obj = resp;
                message.what= 1;
                statusHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Divides by 1024 and prints two decimals with a G suffix, e.g. 30436 becomes 29.72G.
     */
    public static String formatSize(int size) {
        return new DecimalFormat("0.00G").format(size / 1024f);
    }

    /**
     * Called only through StatusHandler, with messages posted by onMessage, by the yes button and
     * by its own delayed reposts.
     */
    private void updateStatus(Message message) {
        switch (message.what){
            // Resets the labels and closes the screen.
            case 2:
                sdStateView.setText("");
                availableSizeView.setText("0.0G");
                sdSizeView.setText("0.0G");
                finish();
                break;
            case 1:
                CppStruct.SMsgAVIoctrlGetSDCardResp resp= (CppStruct.SMsgAVIoctrlGetSDCardResp) message.obj;
                if (resp==null) {//resp=null时重新请求信息
                    requestCommand(2134,null);
                    return;
                }
                sdStatus=resp.status;
                switch (resp.status) {
                    case 0://无卡
                        sdStateView.setText(R.string.tfSet_noTf);
                        formatButton.setOnClickListener(null);
                        formatButton.setBackgroundResource(R.drawable.bg_type_select);
                        // Keeps polling every second until a card appears.
                        statusHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    case 1://正常
                        sdStateView.setText(R.string.tfSet_normal);
                        sdSizeView.setText(formatSize(resp.size));
                        availableSizeView.setText(formatSize(resp.free));
                        // A normal card ends the loop: this state schedules no further poll.
                        formatting = false;
                        formatButton.setOnClickListener(this);
                        formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                        break;
                    case 2://无格式
                        sdStateView.setText(R.string.tfSet_noFormat);
                        formatButton.setOnClickListener(this);
                        formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                        // An unformatted card may be formatted and is still polled.
                        statusHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    case 3:
                        sdStateView.setText(R.string.format_done);
                        formatButton.setOnClickListener(this);
                        formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                        // After a finished format, asks again at once to pick up the new sizes.
                        statusHandler.sendEmptyMessage(1);
                        break;
                    case 4:
                        sdStateView.setText(R.string.tfSet_readOnly);
                        // Read-only: no poll is scheduled and the button keeps whatever state it
                        // had.
                        break;
                    case 5:
                        formatButton.setOnClickListener(null);
                        formatButton.setBackgroundResource(R.drawable.bg_type_select);
                        // Fills format_process into the formating2 pattern and polls again each
                        // second until the status changes.
                        sdStateView.setText(String.format(getString(R.string.formating2),resp.format_process));
                        statusHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    // Unknown codes are shown as no card and polled like state 0.
                    default://未知状态
                        sdStateView.setText(R.string.tfSet_noTf);
                        formatButton.setOnClickListener(null);
                        formatButton.setBackgroundResource(R.drawable.bg_type_select);
                        statusHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                }
                break;
        }
    }

    /**
     * Holds the activity weakly so pending messages do not keep a finished activity alive; once it
     * has been collected, messages are dropped.
     */
    private static class StatusHandler extends Handler {
        private WeakReference<TFManagerActivity> activityRef;

        public StatusHandler(TFManagerActivity activity) {
            activityRef = new WeakReference<TFManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TFManagerActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateStatus(msg);
            }
        }
    }
}
