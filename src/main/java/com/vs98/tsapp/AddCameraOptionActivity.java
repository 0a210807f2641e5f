/*
 * Shows the Wi-Fi setup choices only while Wi-Fi is on, swapping in a no-Wi-Fi view otherwise. A
 * WiFiStateService receiver is registered in onResume and updates the three panels. Its connect
 * callback also stores the network's SSID, BSSID and frequency. The two action methods pass those
 * values on, with the innerConf flag, to the next setup screen, choosing the screen from the
 * network name.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.vs98.tsapp.server.WiFiStateService;

/**
 * 添加摄像头操作界面
 */
public class AddCameraOptionActivity extends TsclientBaseActivity {

    private WiFiStateService wifiStateService;
    // wifi频率 (MHz)
    private int frequency;
    /**
     * Hold the values as reported by WifiInfo, so ssid still carries its surrounding quotes.
     */
    private String ssid,bssid;

    private RelativeLayout noWifiView, optionOne, optionTwo;

    @Override
    public void initViews() {
        super.setMiddleTitle(R.string.wifi_conf);
    }

    @Override
    public void initData() {
        noWifiView = (RelativeLayout) findViewById(R.id.no_wifi_view);
        optionOne = (RelativeLayout) findViewById(R.id.option_one);
        optionTwo = (RelativeLayout) findViewById(R.id.option_two);
    }

    @Override
    public void initListeners() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera_option;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver from an earlier resume before creating a new one, so at most one is
        // registered.
        if (wifiStateService != null) unregisterReceiver(wifiStateService);
        //注册wifi状态监听
        wifiStateService = new WiFiStateService(new WiFiStateService.WiFiStateCB() {
            @Override
            public void onWifiOpened() {
                noWifiView.setVisibility(View.GONE);
                optionOne.setVisibility(View.VISIBLE);
                optionTwo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWifiClosed() {
                noWifiView.setVisibility(View.VISIBLE);
                optionOne.setVisibility(View.GONE);
                optionTwo.setVisibility(View.GONE);
            }

            @Override
            public void onWifiConnected(WifiInfo wifiInfo) {
                ssid = wifiInfo.getSSID();
                bssid = wifiInfo.getBSSID();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // getFrequency needs Lollipop, so on older versions the earlier value, or 0,
                    // is kept.
                    frequency = wifiInfo.getFrequency();// MHz
                }
                noWifiView.setVisibility(View.GONE);
                optionOne.setVisibility(View.VISIBLE);
                optionTwo.setVisibility(View.VISIBLE);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateService, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在不需要的使用场景中进行反注册，如activity或者fragemnet的生命周期onDestroy等
        // 在不需要的时候一定要移除注册的广播，否则会报错的。
        unregisterReceiver(wifiStateService);
        wifiStateService = null;
    }

    /**
     * QR setup path: innerConf false always opens SSIDActivity, and adds the network extras only
     * when a name is known.
     */
    public void QRAction(View v){
        Intent intent = new Intent();
        intent.putExtra("innerConf",false);
        intent.putExtra("frequency",frequency);
        intent.setClass(this, SSIDActivity.class);
        if(ssid != null  && ssid.length()>0){
            // getSSID wraps the name in quotes, e.g. "\"Home\"" becomes "Home". The field keeps
            // the quoted value.
            String name = ssid.substring(1,ssid.length()-1);
            intent.putExtra("SSID",name);
            intent.putExtra("BSSID",bssid);
        }
        startActivity(intent);
    }

    public void IntranetAction(View v){
        Intent intent = new Intent();
        intent.putExtra("innerConf",true);
        intent.putExtra("frequency",frequency);
        if(ssid != null && ssid.length()>0){
            // Same quote trimming as in QRAction; the field keeps the quoted value.
            String name = ssid.substring(1,ssid.length()-1);
            intent.putExtra("BSSID",bssid);
            intent.putExtra("SSID",name);
            // A connected network whose name starts with "IPcam" goes to WifiListActivity; any
            // other name goes to SSIDActivity.
            if(name.startsWith("IPcam")){
                intent.setClass(this,WifiListActivity.class);
            } else {
                intent.setClass(this,SSIDActivity.class);
            }
        } else {
            // With no known network, or an empty name, SSIDActivity opens without SSID or BSSID
            // extras.
            intent.setClass(this,SSIDActivity.class);
        }
        startActivity(intent);
    }
}
