/*
 * Opens a screen titled for adding a device, whose button sends the user to WifiListActivity.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

public class AddCameraActivity extends TsclientBaseActivity {
    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        super.setMiddleTitle(R.string.add_dev);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
    }

    /**
     * 初始化监听器
     */
    @Override
    public void initListeners() {
    }

    public void jumpToConfAct(View v){
        Intent intent = new Intent();
        intent.setClass(this, WifiListActivity.class);
        // innerConf true marks this as the in-network setup path for the Wi-Fi list screen.
        intent.putExtra("innerConf",true);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera;
    }
}
