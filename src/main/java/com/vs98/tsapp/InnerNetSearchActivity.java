/*
 * Finds devices on the local network and lets the user pick one to add or to set up Wi-Fi.
 * initData either shows the list passed in the "find" extra or starts a timed LAN search on a
 * worker thread. The search skips devices already saved in the database. Each hit goes into
 * foundDevs and posts message -2, which the UI handler turns into a fresh adapter list. A final
 * -2, one second after the search timeout, closes the dialog and shows the empty view even when
 * nothing answered. QR scanning and device taps lead to ModifyDevActivity or ConnectActivity.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.SearchDevAdapter;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.LineDecoration;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.vscore.NetUtils;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * inner_wifi activity
 */
public class InnerNetSearchActivity extends BaseAddActivity
        implements SwipeRefreshLayout.OnRefreshListener, SearchDevAdapter.DevClickListener {
    // UI
    @ViewInject(viewId = R.id.inner_net_search_Rec) RecyclerView recyclerView;
    /**
     * Also reassigned by findViewById in setupViews.
     */
    @ViewInject(viewId = R.id.search_dev_swiperefresh) SwipeRefreshLayout refreshLayout;

    private RelativeLayout emptyView;
    private SearchDevAdapter devAdapter;
    private TextView scanText;
    /**
     * Read from the "WifiConf" extra; decides which screen a device tap opens.
     */
    private boolean wifiConfMode;
    private Thread scanThread;
    private ProgressDialogHelper scanDialog;
    /**
     * Keyed by uid, so repeated replies from one device replace its entry instead of adding
     * another. It is shared by the search callback thread and the main thread, so every access
     * locks on it.
     */
    private Map<String, SearchDevList> foundDevs = new HashMap<String, SearchDevList>();
    /**
     * Stays null if the database read fails, and isSaved then treats no device as saved.
     */
    private List<DevItem> savedDevs = null;
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent once per hit and once after the timeout; each time it closes the dialog and
                // rebuilds the whole list from a snapshot taken under the lock.
                case -2:
                    scanDialog.dismiss();
                    synchronized (foundDevs) {
                        emptyView.setVisibility(foundDevs.isEmpty() ? View.VISIBLE : View.GONE);
                        List<SearchDevList> devs = new ArrayList<SearchDevList>();
                        devs.addAll(foundDevs.values());
                        devAdapter.setDevs(devs);
                        devAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    @Override
    public void setupViews() {
        wifiConfMode = getIntent().getBooleanExtra("WifiConf", false);

        titleBar.setMiddleText(R.string.main_wifiSearch);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_dev_swiperefresh);
        emptyView = (RelativeLayout) findViewById(R.id.noSearchDevView);
        scanText = (TextView) findViewById(R.id.text_scan);
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(InnerNetSearchActivity.this,
                        CaptureActivity.class);
                // Request code 4 is what onActivityResult checks for.
                startActivityForResult(scanIntent, 4);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        devAdapter = new SearchDevAdapter(this);
        devAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new LineDecoration(this, 3));//添加分割线
        recyclerView.setAdapter(devAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            if (data != null) {
                String[] fields = AppUtils.parseQrCode(
                        data.getStringExtra("codedContent"));
                // A code is rejected when the parser returns null or its first or third field is
                // empty; the array needs at least three entries for these checks.
                if (fields == null
                        || fields[0].isEmpty()
                        || fields[2].isEmpty()) {
                    ToastUtils.showShortToastSafe(R.string.scan_noUserCode);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, ModifyDevActivity.class);
                // The whole field array goes to ModifyDevActivity under the key "1".
                intent.putExtra("1", fields);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initData() {
        List<SearchDevList> devs = getIntent().getParcelableArrayListExtra("find");
        if (devs != null && devs.size() > 0) {
            devAdapter.setDevs(devs);
            devAdapter.notifyDataSetChanged();
        } else {
            // The search runs 4000 ms; the fallback -2 fires at 5000 ms.
            final int SCAN_TIME_OUT = 4000;
            scanDialog = new ProgressDialogHelper(this);
            scanDialog.showMessage(R.string.scan_ing, SCAN_TIME_OUT);
            DbManager dbManager = DBHelper.getInstance(this);
            try {
                savedDevs = dbManager.findAll(DevItem.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtils.lanSearchStart(SCAN_TIME_OUT, new NetUtils.CBScanEvent() {
                        @Override public void onEvent(String uid, String ip, int type,
                                String version, String model, int flag, int channel) {
                            // Replies with a channel above 2 or a nonzero flag are dropped here,
                            // and saved devices and type 3 are dropped under the lock.
                            if (channel > 2) return;
                            if (flag != 0) return;
                            synchronized (foundDevs) {
                                if (isSaved(uid) || type == 3) return;
                                foundDevs.put(uid,
                                        new SearchDevList(uid, ip, type, version, model));
                                uiHandler.sendEmptyMessage(-2);
                            }
                        }
                    });
                }
            });
            scanThread.start();
            // Guarantees one last list update after the search has ended, even when no device
            // replied.
            uiHandler.sendEmptyMessageDelayed(-2, SCAN_TIME_OUT + 1000);
        }
    }

    /**
     * Linear scan comparing uid with each saved device ID; false when the list is null or has no
     * match.
     */
    private boolean isSaved(String uid) {
        if (savedDevs == null) return false;
        for (DevItem dev : savedDevs) {
            if (dev.getDevID().equals(uid)) return true;
        }

        return false;
    }

    @Override
    public void onDevClick(View view, String devId, String model) {
        Intent intent = new Intent();
        // Device ID and model go under the keys "0" and "2" for either target screen.
        intent.putExtra("0", devId);
        intent.putExtra("2", model);
        if (wifiConfMode) {
            intent.setClass(this, ConnectActivity.class);
        } else {
            intent.setClass(this, ModifyDevActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case 2:
                super.finishAll();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_inner_net_search;
    }

    @Override
    protected void onDestroy() {
        // Stops the search and drops pending -2 messages so the handler doesn't touch views after
        // the screen is gone.
        NetUtils.lanSearchStop();
        uiHandler.removeCallbacksAndMessages(null);
        if (scanDialog != null) scanDialog.dismiss();
        super.finishSelf();

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Rescans only when an earlier scan thread has finished. While one is running, or when the
        // list came from the intent and no thread exists, the spinner just stops. foundDevs is not
        // cleared, so earlier hits stay listed.
        if (scanThread != null && !scanThread.isAlive()) {
            initData();
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLongToastSafe(R.string.refresh);
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void refresh(View view) {
        // Hides the empty view, then behaves like pull-to-refresh.
        emptyView.setVisibility(View.GONE);
        onRefresh();
    }
}
