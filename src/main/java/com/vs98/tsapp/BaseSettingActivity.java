/*
 * Base for device settings screens. onCreate resolves the device node named by the devID extra,
 * registers this activity as the manager's result and message listener, then calls the subclass's
 * onReady hook. Subclasses send commands through requestCommand or sendCommand, which refuse with
 * a toast when the device is missing or not ready, and they receive replies in onMessage. While
 * the screen is resumed, a network receiver closes it on disconnect; the receiver is registered in
 * onResume and released in onPause. An error reported for this device also closes the screen.
 */
package com.vs98.tsapp;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;

public abstract class BaseSettingActivity extends BaseActivity implements NetDevManager.MessageListener, NetDevManager.ResultListener {
    public NetDevManager manager;
    protected NetDevManager.DeviceNode device;
    private NetworkBroadcastReceiverHelper networkHelper;

    @Override
    void setContentLayout() {

    }

    @Override
    void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(R.string.please_try_again_later);
        }

        manager = NetDevManager.getInstance();
        // The node is looked up before super.onCreate so that device is already set when the base
        // class's creation steps run; it is null when no node matches the ID.
        device = manager.findNode(getIntent().getStringExtra("devID"));
        super.onCreate(savedInstanceState);
        manager.setResultListener(this);
        // registerCallbacks sets the message listener first and then calls onReady, so subclasses
        // can send requests from onReady knowing the replies will reach onMessage.
        registerCallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkListener();
    }

    public void registerCallbacks() {
        manager.setMessageListener(this);
        onReady();
    }

    protected abstract void onReady();

    @Override
    protected void onPause() {
        super.onPause();
        if (networkHelper != null) {
            networkHelper.unregister();
            networkHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no further messages reach this activity; a screen that
        // resumed before this one is destroyed keeps the listener it set.
        manager.removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    public void onMessage(String devid, int cmd, byte[] data) {
    }

    //发送指令获取设备信息
    protected boolean sendRequest(int cmd, byte[] data) {
        // Goes through sendCommand, so the request travels as a control message via
        // manager.sendControl, not via manager.sendCommand.
        return sendCommand(cmd, data);
    }

    //获取设备id
    protected String getDevId() {
        return device.getDevID();
    }

    //获取用户名
    protected String getUserName() {
        return device.getUser().isEmpty() ? "" : device.getUser();
    }

    //获取密码
    protected String getPassword() {
        return device.getPass();
    }

    //停留片刻后退
    protected void exitAfterDelay() {
        // The Handler is bound to the calling thread's looper, so call this from the UI thread;
        // after 1500 ms it acts like a back press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1500);
    }

    //发送主控指令
    public boolean requestCommand(int command, byte[] data) {
        // requestCommand uses manager.sendCommand, while sendCommand below uses
        // manager.sendControl; both return false without sending when device is null or not ready.
        if (this.device == null || !this.device.isReady()) {
            ToastUtils.showLongToastSafe(R.string.errys);
            return false;
        }
        return this.manager.sendCommand(this.getDevId(), command, data);
    }

    //发送控制指令
    public boolean sendCommand(int command, byte[] data) {
        if (this.device == null || !this.device.isReady()) {
            ToastUtils.showLongToastSafe(R.string.errys);
            return false;
        }
        return this.manager.sendControl(this.getDevId(), command, data);
    }

    //保存设备信息
    public void saveDevice(DevItem item) {
        this.manager.refreshDevice(item);
    }

    @Override
    public void onOperationResult(String devid, boolean success) {
        Log.i("BaseSettingActivity", "onConnect: " + devid);
    }

    @Override
    public void onError(String devid, String cmd, int error) {
        Log.e("BaseSettingActivity", "onError: " + devid);
        // Errors for other devices are only logged; an error for this device shows a toast and
        // leaves the screen.
        if (this.device == null || !this.device.getDevID().equals(devid)) return;
        ToastUtils.showLongToastSafe(R.string.errys);
        this.onBackPressed();
    }

    //监听网络状态进行相应操作
    private void registerNetworkListener() {
        // A fresh helper is created on each resume, and onPause unregisters it and nulls the
        // field, so each registration is paired with one unregister.
        networkHelper = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisConnected() {
                ToastUtils.showLongToastSafe(R.string.remote_playback_net_error);
                onBackPressed();
            }

            @Override
            public void onWiFiConnected() {

            }

            @Override
            public void onMobConnected() {

            }
        });
        networkHelper.register();
    }
}
