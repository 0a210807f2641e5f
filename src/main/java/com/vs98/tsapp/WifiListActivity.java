/*
 * Lists nearby Wi-Fi networks, leaving out results at 5000 MHz and above, and opens SSIDActivity
 * for the one tapped. The broadcast receiver registered in initViews collects scan results,
 * filters them and pushes them to the adapter. A Handler repeats startWifiScan every 3 s, starting
 * 1 s after initData, until onDestroy. startWifiScan turns Wi-Fi on if it is off. initData needs
 * wifiManager, which is assigned only in registerWifiReceiver from initViews, so initViews must
 * run first.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.utils.LocationUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.BaseListAdapter;
import com.vs98.tsapp.adapter.WifiScanAdapter;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.tsapp.util.LineDecoration;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends TsclientBaseActivity {

    private RecyclerView recyclerView;
    private WifiManager wifiManager;
    private List<ScanResult> scanResults;
    private WifiScanAdapter adapter;
    private Dialog locationDialog;
    private ProgressDialogHelper loadingDialog;
    private boolean innerConf;
    /**
     * Message 1 posts itself again 3000 ms after each scan, so the chain keeps running until
     * removeMessages in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                startWifiScan();
                handler.sendEmptyMessageDelayed( 1, 3000);
            }
        }
    };

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each results broadcast, including those from the periodic scans, dismisses the
            // loading dialog and refreshes the list.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                loadingDialog.dismiss();
                scanResults = wifiManager.getScanResults();
                removeFiveGhzResults();
                updateWifiList();
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Only the enabled and disabled states are handled. Enabling triggers an immediate
                // scan instead of waiting for the handler. Other registered actions reach
                // onReceive but match neither branch.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d("WifiListActivity","Wi-Fi已启用");
                        wifiManager.startScan();// 开始扫描周围Wi-Fi
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d("WifiListActivity","Wifi已关闭");
                        break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    public void initListeners() {
        super.setMiddleTitle(R.string.dev_set_list_wifi_set);
    }

    @Override
    public void initViews() {
        loadingDialog = new ProgressDialogHelper(this);
        recyclerView = (RecyclerView) findView(R.id.wifi_list_recycView);
        registerWifiReceiver();
    }

    @Override
    public void initData() {
        // The loading message appears only when both GPS and location are on; otherwise onResume
        // shows the location dialog instead.
        if (LocationUtils.isGpsEnabled() && LocationUtils.isLocationEnabled()) {
            loadingDialog.showMessage(R.string.scan_ing);
        }
        // Forwarded to SSIDActivity only when true.
        innerConf = getIntent().getBooleanExtra( "innerConf", false);
        // The first scan runs before the adapter exists; updateWifiList skips the adapter while it
        // is null.
        startWifiScan();
        adapter = new WifiScanAdapter( R.layout.wifi_list_item);
        adapter.setListener( new BaseListAdapter.OnItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(ScanResult result, View v) {
                Intent intent = new Intent();
                intent.setClass( WifiListActivity.this, SSIDActivity.class);
                intent.putExtra( "SSID", result.SSID);
                intent.putExtra( "BSSID", result.BSSID);
                if (innerConf) {
                    intent.putExtra( "innerConf", innerConf);
                }
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager( this));
        recyclerView.addItemDecoration(new LineDecoration( this, 1));
        recyclerView.setAdapter( adapter);
        // The first periodic scan comes 1000 ms after this.
        handler.sendEmptyMessageDelayed( 1, 1000);
        // Only built here; onResume decides whether to show it.
        locationDialog = new AlertDialog.Builder(this).setCancelable( false).setTitle( R.string.local_playback_list_hint).
                setMessage( R.string.scan_wifi_hint).
                setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).
                setPositiveButton( R.string.set_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog, and returning from the settings
                        // runs onResume, which checks the location state again.
                        LocationUtils.openGpsSettings();
                    }
                }).create();
    }

    /**
     * Results arrive later through wifiReceiver, not as a return value. Turning Wi-Fi on also
     * leads to a WIFI_STATE_ENABLED broadcast, which starts another scan.
     */
    public void startWifiScan() {
        if(!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);//这个方法的参数表示打开或关闭
        }
        wifiManager.startScan();// 开始扫描周围Wi-Fi
    }

    @Override
    protected void onDestroy() {
        // The repeating scan is stopped before the receiver is unregistered. The receiver is
        // registered once in initViews and unregistered only here.
        handler.removeMessages(1);
        unregisterReceiver(wifiReceiver);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 23 the prompt appears whenever LocationUtils.isGpsEnabled() or LocationUtils.isLocationEnabled() is false. It is not cancelable,
        // so the user must choose finish or LocationUtils.openGpsSettings().
        if (Build.VERSION.SDK_INT >= 23) {
            if (!LocationUtils.isGpsEnabled() || !LocationUtils.isLocationEnabled()) {
                if (!locationDialog.isShowing()) {
                    locationDialog.show();//对话框显示
                }
            }
        }
    }

    private void registerWifiReceiver() {
        // The application context is used to get the Wi-Fi service.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.setPriority( Integer.MAX_VALUE);
        filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction( WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver( wifiReceiver, filter);
    }

    /**
     * Matches are collected first and removed afterwards with removeAll, which avoids modifying
     * the list while iterating over it. For example, a 2412 MHz network is kept and a 5180 MHz one
     * is removed.
     */
    public void removeFiveGhzResults() {
        if (scanResults != null) {
            Log.i( "WifiListActivity", "onReceive: 扫描到的WIFI --> " + scanResults.toString());
            List<ScanResult> fiveGhzResults = new ArrayList<ScanResult>();
            for (ScanResult result : scanResults) {
                if (result.frequency >= 5000) {
                    fiveGhzResults.add(result);
                }
            }
            scanResults.removeAll(fiveGhzResults);
        }
    }

    public void updateWifiList() {
        // Expects scanResults to be set already, which the receiver does just before calling this.
        // An empty list shows a toast but is still passed to the adapter, so old entries are
        // cleared.
        if (scanResults.size() == 0) {
            ToastUtils.showShortToast(R.string.no_wifi);
        }
        if (adapter != null) {
            adapter.setData(scanResults);
            adapter.notifyDataSetChanged();
        }
    }
}
