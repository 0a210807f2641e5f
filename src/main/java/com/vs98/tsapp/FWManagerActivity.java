/*
 * Shows a device's cloud ID, model and firmware version, asks an HTTP service whether newer
 * firmware exists, and lets the user start an update or send reboot and reset commands.
 * registerCallbacks subscribes this screen to device messages and calls checkForUpdate. Its worker
 * thread posts the result as message 2 to the main-thread handler, which sets updateAvailable and
 * shows or hides the update button. Pressing update sends a control request and schedules message
 * 3 five seconds later. Progress arrives through onMessage, and message 3 closes the live-view and
 * settings screens before leaving. Reboot and reset stay hidden until five quick taps on the
 * restart area.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.manager.HttpHelper;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.ProgressDialogHelper;

import org.json.JSONObject;

/**
 * 固件管理
 */
public class FWManagerActivity extends BaseSettingActivity implements View.OnClickListener {

    private TextView tvLeftTitle;
    private ProgressDialogHelper progressDialog;
    private TextView tvCloudId, tvModel, tvCurVer;
    private Button btnUpdate, btnReboot, btnReset;
    /**
     * Set only by handler message 2, so the update button sends nothing until the version check
     * has answered with a newer version.
     */
    private boolean updateAvailable;

    /**
     * Capacity snapshot taken in checkForUpdate and read again on its worker thread when comparing
     * versions.
     */
    private CppStruct.SMsgAVIoctrlGetCapacityResp capacityResp;
    private RelativeLayout restartDevView;

    @Override
    void initView() {
        progressDialog = new ProgressDialogHelper(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_firmware_update);
        tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        restartDevView = (RelativeLayout) findViewById(R.id.restartDev);
        tvLeftTitle.setOnClickListener(this);
        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
        tvCloudId = (TextView) findViewById(R.id.cloudID);
        tvModel = (TextView) findViewById(R.id.model);
        tvCurVer = (TextView) findViewById(R.id.curVer);
        btnUpdate = (Button) findViewById(R.id.fwUpdate);
        btnUpdate.setOnClickListener(this);
        btnReboot = (Button) findViewById(R.id.fwReboot);
        btnReboot.setOnClickListener(this);
        btnReset = (Button) findViewById(R.id.fwReset);
        btnReset.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here the chevron is scaled to a quarter of its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        tvLeftTitle.setCompoundDrawables(drawable, null, null, null);

        //一秒内连续点击五次显示重启和恢复出厂按钮
        restartDevView.setOnClickListener(new View.OnClickListener() {
            // Times of the last five taps, oldest at index 0; all zero until five taps have been
            // made.
            long[] mHits = new long[5];

            @Override public void onClick(View v) {

                // Shifts the times left by one so the oldest tap drops out, then stores the newest
                // at the end.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // The taps count as fast when the oldest of the five is within 1000 ms of the
                // newest; taps at 100, 300, 500, 700 and 900 ms give 100 >= -100, so both hidden
                // buttons are shown.
                if (mHits[0] >= (mHits[mHits.length - 1] - 1000)) {
                    if (btnReboot.getVisibility() != View.VISIBLE)
                        btnReboot.setVisibility(View.VISIBLE);
                    if (btnReset.getVisibility() != View.VISIBLE)
                        btnReset.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_firmware_manager);
    }

    @Override
    public void registerCallbacks() {
        // Routes device messages to onMessage before the check starts; onReady is empty on this
        // screen.
        manager.setMessageListener(this);
        onReady();
        checkForUpdate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.fwReboot:
            case R.id.fwReset:
                if (device != null) {
                    CppStruct.SMsgAVIoctrlSetSystemReq req = new CppStruct.SMsgAVIoctrlSetSystemReq();
                    // lang is 1 when the device's capacity language value is below 3, otherwise 0.
                    req.lang = device.getCapacity().language < 3 ? 1 : 0;
                    // Reboot and reset share this branch and differ only by the numeric string in
                    // each button's view tag; a tag that is not a number makes parseInt throw.
                    req.power_ctrl = Integer.parseInt((String) view.getTag());
                    // The toast reports only whether sendControl returned true, not any reply from
                    // the device.
                    boolean send = manager.sendControl(device.getDevID(),
                            2130, CppStruct.toBuffer(req));
                    if (send) {
                        ToastUtils.showLongToastSafe(R.string.set_ok);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.configSSID_setFail);
                    }
                }
                break;
            case R.id.fwUpdate:
                if (updateAvailable) {
                    CppStruct.SMsgAVIoctrlUpdateReq req = new CppStruct.SMsgAVIoctrlUpdateReq();
                    req.updateType = 0;
                    manager.sendControl(device.getDevID(), 2186, CppStruct.toBuffer(req));
                    progressDialog.showMessage(R.string.firmware_update_update, 5000);
                    // Once the five-second dialog ends, message 3 closes the related screens;
                    // update progress itself is reported through onMessage.
                    handler.sendEmptyMessageDelayed(3, 5000);
                }
                break;
        }
    }

    @Override protected void onReady() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Before the device's capacity is known the labels keep their layout text.
        CppStruct.SMsgAVIoctrlGetCapacityResp capacity = device.getCapacity();
        if (capacity == null)
            return;
        tvCloudId.setText(device.getDevID());
        tvModel.setText(String.valueOf(capacity.getModel()));
        tvCurVer.setText(String.valueOf(capacity.getVersion()));
    }

    public void checkForUpdate() {
        capacityResp = device.getCapacity();
        if (capacityResp == null)
            return;
        // Builds the query from the capacity fields and the device ID, in this fixed parameter
        // order.
        StringBuffer param = new StringBuffer();
        param.append("devid=").append(capacityResp.getHid())
                .append("&cloudid=").append(device.getDevID())
                .append("&curver=").append(capacityResp.getVersion())
                .append("&model=").append(capacityResp.getModel())
                .append("&odm=").append(capacityResp.odmID)
                .append("&lang=").append(capacityResp.language);
        final String url = "http://app.example:8080/api/v1/updatecheck?" + param.toString();
        // The network call runs off the main thread, and its result goes back through the handler
        // because views can't be touched here.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject json = new JSONObject(HttpHelper.fetchText(url, "UTF-8"));
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    // An update exists when the server's "ver" parsed as a long exceeds the
                    // current version; server 20 against device 18 gives true. A network, JSON or
                    // number error is caught and printed, so no message is sent and the button
                    // keeps its layout state.
                    msg.obj = Long.parseLong(json.getString("ver")) > Long.parseLong(
                            capacityResp.getVersion());
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onMessage(String uid, int type, byte[] msg) {
        switch (type) {
            case 2189:
                CppStruct.SMsgAVIoctrlUpdateProgressReq progressResp = CppStruct.fromBuffer(msg,
                        CppStruct.SMsgAVIoctrlUpdateProgressReq.class);
                // Done only when status is 0 and progress is 100; any negative status shows
                // failure, and other reports are ignored.
                if (progressResp.status == 0 && progressResp.progress == 100) {
                    progressDialog.showMessage(R.string.gu_update_done);
                    exitAfterDelay();
                } else if (progressResp.status < 0) {
                    progressDialog.showMessage(R.string.gu_update_fail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built during activity construction, so it runs on the main thread; message 2 carries the
     * version result as a Boolean, and message 3 is the close-out after an update.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    updateAvailable = (Boolean) msg.obj;
                    if (updateAvailable) {
                        btnUpdate.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.firmware_update_no_update);
                        btnUpdate.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Finishes every live-view or settings screen still referenced, and calls
                    // exitAfterDelay once, when the index reaches the last entry; an empty list
                    // finishes nothing and skips it.
                    for (int i = 0; i < MyAppLication.activities.size(); i++) {
                        if (MyAppLication.activities.get(i).get() instanceof MainYuvShowUI
                                || MyAppLication.activities.get(i).get() instanceof SettingsActivity) {
                            MyAppLication.activities.get(i).get().finish();
                        }
                        if (i == MyAppLication.activities.size() - 1) {
                            exitAfterDelay();
                        }
                    }
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

}
