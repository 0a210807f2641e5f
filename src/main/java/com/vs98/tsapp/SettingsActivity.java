/*
 * Builds a device settings menu whose rows each open a detail screen for the device named by the
 * "devID" extra, and every launched intent carries that extra along. initView binds the rows and
 * decides whether the Wi-Fi configuration row shows, using the device's capacity report and the
 * phone's current Wi-Fi network. That check also sets ipcamWifi, which onClick later reads to
 * choose between two Wi-Fi screens. Each navigation ends with startTransition so a custom slide
 * animation replaces the default one.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout wifiConfLayout;
    private RelativeLayout baojinLayout;
    private RelativeLayout soundLayout;
    private RelativeLayout anthDetectLayout;
    private RelativeLayout tfManagerLayout;
    private RelativeLayout timeSettingLayout;
    private RelativeLayout passwordManagerLayout;
    private RelativeLayout firmwareManagerLayout;

    private TextView titleView;
    private TextView leftTitleView;
    /**
     * True only when initView finds a manufacture-0 device on firmware older than the cutoff while
     * the phone is on a network whose SSID starts with IPcam; it stays false in every other case,
     * including when no capacity data exists.
     */
    private boolean ipcamWifi;
    private RelativeLayout recordLayout;
    private LinearLayout rightTitleLayout;

    @Override
    void initView() {
        titleView = (TextView) findViewById(R.id.tv_title1);
        recordLayout = (RelativeLayout) findViewById(R.id.record);
        wifiConfLayout = (RelativeLayout) findViewById(R.id.wifiConf);

        wifiConfLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        recordLayout.setOnClickListener(this);

        rightTitleLayout = (LinearLayout) findViewById(R.id.iv_right_title);
        rightTitleLayout.setOnClickListener(this);

        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Scales the back arrow to a quarter of its intrinsic size, e.g. 96 by 96 pixels becomes
        // 24 by 24; setCompoundDrawables draws with these bounds, so they must be set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(drawable, null, null, null);
        leftTitleView.setOnClickListener(this);


        baojinLayout = (RelativeLayout) findViewById(R.id.baojin);
        baojinLayout.setOnClickListener(this);

        soundLayout = (RelativeLayout) findViewById(R.id.sound);
        soundLayout.setOnClickListener(this);

        anthDetectLayout = (RelativeLayout) findViewById(R.id.anth_detect_setting);
        anthDetectLayout.setOnClickListener(this);

        tfManagerLayout = (RelativeLayout) findViewById(R.id.tf_manager);
        tfManagerLayout.setOnClickListener(this);

        timeSettingLayout = (RelativeLayout) findViewById(R.id.time_setting);
        timeSettingLayout.setOnClickListener(this);

        passwordManagerLayout = (RelativeLayout) findViewById(R.id.password_manager);
        passwordManagerLayout.setOnClickListener(this);

        firmwareManagerLayout = (RelativeLayout) findViewById(R.id.firmware_manager);
        firmwareManagerLayout.setOnClickListener(this);

        // The right title slot is hidden; onClick has no case for its id or the title's id, so
        // clicks on either start nothing.
        rightTitleLayout.setVisibility(View.INVISIBLE);
        rightTitleLayout.setOnClickListener(this);

        titleView.setText(R.string.dev_set);
        titleView.setOnClickListener(this);

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);

        // getSSID usually wraps the network name in double quotes, which the check below strips
        // with substring(1, length - 1).
        String ssid = wifiManager.getConnectionInfo().getSSID();

        NetDevManager.DeviceNode node = NetDevManager.getInstance().findNode(getIntent().getStringExtra(
                "devID"));
        // If the device is not found or has no capacity data, the block below is skipped and the
        // Wi-Fi row keeps its layout visibility.
        CppStruct.SMsgAVIoctrlGetCapacityResp capacityResp = null;

        if (node != null) {
            capacityResp = node.getCapacity();
        }

        if (capacityResp != null) {
            long version = 0;

            // A version string that is not a plain number leaves version at 0, which counts as
            // older than the cutoff.
            try {
                version = Long.valueOf(capacityResp.getVersion());
            } catch (Exception e) {
            }

            // Manufacture 0 with firmware older than 20171128000000 shows the row only on an IPcam
            // network; a version such as "20171201000000", or any non-zero manufacture, takes the
            // else branch and shows it unconditionally.
            if (capacityResp.manufacture == 0 && version < 20171128000000L) {

                // Example: a quoted SSID "IPcam_01" becomes IPcam_01, matches, shows the row and
                // sets ipcamWifi so a tap opens WifiConf.
                if (ssid.length() > 0 && ssid.substring(1, ssid.length() - 1).startsWith("IPcam")) {
                    wifiConfLayout.setVisibility(View.VISIBLE);
                    ipcamWifi = true;
                } else {
                    wifiConfLayout.setVisibility(View.GONE);
                }



            } else {
                wifiConfLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onClick(View v) {
        // A fresh intent per click, preloaded with the device id so each target screen works on
        // the same device.
        final Intent intent = new Intent();
        intent.putExtra("devID", getIntent().getStringExtra("devID"));
        switch (v.getId()) {
            case R.id.time_setting:
                intent.setClass(this, TimenSettingActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.anth_detect_setting:
                intent.setClass(this, AuthDetectActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.tf_manager:
                intent.setClass(this, TFManagerActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.record:
                intent.setClass(this, RecordActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.wifiConf:
                // ipcamWifi was fixed in initView; when it is false, including when the row is
                // shown only because of newer firmware, WifiConfActivity opens instead.
                if(ipcamWifi){
                    intent.setClass(this, WifiConf.class);
                }else{
                    intent.setClass(this, WifiConfActivity.class);
                }

                startActivity(intent);
                startTransition();
                break;


            case R.id.baojin:
                intent.setClass(this, BaojinActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.sound:
                intent.setClass(this, SoundSettingActivity.class);
                startActivity(intent);
                startTransition();
                break;

            case R.id.tv_left_title:
                // The back arrow closes this screen; no intent is started.
                finishWithAnimation();
                break;

            case R.id.password_manager:
                intent.setClass(this, PasswdManagerActivity.class);
                startActivity(intent);
                startTransition();
                break;
            case R.id.firmware_manager:
                intent.setClass(this, FWManagerActivity.class);
                startActivity(intent);
                startTransition();
                break;
        }
    }

    /**
     * Must run right after startActivity so the enter and exit animations apply to that launch.
     */
    public void startTransition() {
        this.overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }
}
