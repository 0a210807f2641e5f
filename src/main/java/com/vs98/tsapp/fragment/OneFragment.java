/*
 * Shows the saved devices as a pull-to-refresh list. The list is rebuilt when the screen resumes,
 * when a refresh is pulled, when the device manager reports a result or error, and when the
 * adapter reports a deletion. Each rebuild reads every DevItem row from DBHelper and passes them
 * to NetDevManager.syncDevices, which returns the DeviceNode list handed to the adapter. onResume
 * and onPause pair up the result listener and the network receiver so only the visible fragment
 * gets callbacks. Tapping a ready, allowed device opens the live view; other taps map the device's
 * error code to a toast.
 */
package com.vs98.tsapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.MainYuvShowUI;
import com.vs98.tsapp.R;
import com.vs98.tsapp.adapter.DeviceAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class OneFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DeviceAdapter.OnDeleteListener, DeviceAdapter.OnItemClickListener, NetDevManager.ResultListener {

    public List<NetDevManager.DeviceNode> devices;
    public DeviceAdapter adapter;
    private ListView listView;
    /**
     * Row looked up on the last tap; the tap opens the stream only when this row exists and its
     * isAllow is 1.
     */
    private DevItem storedItem;

    private static final String TAG = OneFragment.class.getSimpleName();
    private NetworkBroadcastReceiverHelper networkHelper;
    private SwipeRefreshLayout swipeRefresh;
    private View networkErrorView;
    /**
     * Updated only when scrolling stops, so a rebuild returns the list to its last resting
     * position.
     */
    private int scrollPosition;

    public static OneFragment newInstance() {
        OneFragment fragment = new OneFragment();
        return fragment;
    }

    @Override
    protected void onFirstLoadStart() {
        // Runs inside onCreateView, before onResume, so the views and adapter exist by the time
        // the first reloadDevices call happens.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        swipeRefresh.setProgressViewOffset(true, 100, 200);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.black, android.R.color.holo_red_light, android.R.color.darker_gray);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当listview的状态是没滑动的时候获取position
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Saved for reloadDevices, which reattaches the adapter and then jumps back to
                    // this position.
                    scrollPosition = listView.getFirstVisiblePosition();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        networkErrorView = rootView.findViewById(R.id.include_home_fragment_network);

        // Starts empty so the adapter always gets a list, even when the database read below fails.
        devices = new ArrayList<NetDevManager.DeviceNode>();

        try {
            DBHelper.getInstance(getContext()).findAll(DevItem.class);
            devices = NetDevManager.getInstance().syncDevices(DBHelper.getInstance(getContext()).findAll(DevItem.class));

        } catch (DbException e) {
            e.printStackTrace();
        }


        // The adapter is filled here but attached to the list only in reloadDevices.
        adapter = new DeviceAdapter(this.activity);
        adapter.setDevices(devices);
        adapter.setDeleteListener(this);
        adapter.setItemListener(this);

        // Only a toast here; the error banner is handled in onResume.
        if (!AppUtils.isConnected(activity)) {
            ToastUtils.showLongToastSafe(R.string.net);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void registerNetworkListener() {
        networkHelper = new NetworkBroadcastReceiverHelper(getActivity(), new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onWiFiConnected() {

            }

            @Override
            public void onMobConnected() {

            }

            @Override
            public void onConnected() {
                onNetConnected();
            }

            @Override
            public void onDisConnected() {
                onNetDisconnected();
            }
        });
        // A new receiver is created and registered on every onResume; onPause unregisters it and
        // drops it.
        networkHelper.register();
    }

    private void onNetDisconnected() {
        Log.i(TAG, "onNetDisConnected: ");
        ToastUtils.showLongToastSafe(R.string.remote_playback_net_error);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private void onNetConnected() {
        Log.i(TAG, "onNetConnected: ");
        networkErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again in onPause, so manager callbacks reach this fragment only while it is
        // resumed.
        NetDevManager.getInstance().setResultListener(this);


        // 显示无网络提示
        networkErrorView.setVisibility(NetworkUtils.isConnected() ? View.GONE : View.VISIBLE);

        registerNetworkListener();
/*清空图片缓存*/
        if (MyAppLication.ready) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            MyAppLication.ready = false;
        }
        reloadDevices();

        // When offline, this adds the error toast on top of the banner already shown above.
        if (!NetworkUtils.isConnected()) {
            onNetDisconnected();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the LAN search while the list is hidden.
        NetUtils.lanSearchStop();
        if (networkHelper != null) {
            networkHelper.unregister();
            networkHelper = null;
        }
        NetDevManager.getInstance().setResultListener(null);
    }

    @Override
    public void onOperationResult(String devId, boolean isLongConnection) {
        reloadDevices();
    }

    @Override
    public void onError(String devId, String error, int errorCode) {
        reloadDevices();
    }

    @Override
    public void onRefresh() {
        // The list is rebuilt immediately; the spinner and toast wait only for the fixed
        // two-second delay, not for the rebuild.
        reloadDevices();

        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToastSafe(R.string.refresh);
                swipeRefresh.setRefreshing(false);
            }
        }, 2000); // 延时2秒进度条消失
    }

    private void reloadDevices() {
        try {
            // On a database error, devices keeps its previous list and the adapter is refreshed
            // with that.
            devices = NetDevManager.getInstance().syncDevices(DBHelper.getInstance(getActivity()).findAll(DevItem.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Guards calls that arrive before onFirstLoadStart has built the views.
        if (adapter != null && listView != null) {
            adapter.setDevices(devices);
            // Reattaching the adapter resets the list's scroll, which is why setSelection below
            // restores scrollPosition.
            listView.setAdapter(adapter);
            // More than five devices switch the rows to the item_list_copy layout; for example,
            // six devices use item_list_copy and five use item_list.
            if (devices.size() > 5) {
                adapter.setLayoutResId(R.layout.item_list_copy);
            } else {
                adapter.setLayoutResId(R.layout.item_list);
            }
            adapter.notifyDataSetChanged();
            listView.setSelection(scrollPosition);   //手动设置下滑位置
        }
    }


    @Override
    public void onItemClick(View view, NetDevManager.DeviceNode device, int position) {

        if (device == null) {
            return;
        }

        try {
            storedItem = DBHelper.getInstance(getActivity()).selector(DevItem.class).where("devID", "=", device.getDevID()).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A ready device with no stored row does nothing.
        if (device.isReady()) {
            if (storedItem != null) {
                if (storedItem.isAllow == 1) {
                    // The weak-password warning does not block; the stream opens anyway.
                    if (FormatUtils.isWeakPassword(device.getPass())) {
                        Toast.makeText(getContext(), R.string.main_passWeak, Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MainYuvShowUI.class);
                    intent.putExtra("devID", device.getDevID());
                    intent.putExtra("pos", position);
                    // Resets the saved stream choice to -1 before the live view starts.
                    SetsSp.getInstance(getActivity()).putInt("stream", -1);
                    getContext().startActivity(intent);
                } else {
                    ToastUtils.showLongToastSafe(R.string.failed);
                }
            }
        } else {
            int errorCode = device.getErrorCode();

            // Each known code ends with its own toast; for example, -5 shows the offline message,
            // and -4 shows the same failure message as a refused isAllow.
            switch (errorCode) {
                case -3:
                    ToastUtils.showLongToastSafe(R.string.main_no_exist);
                    return;
                case -7:
                    //超过同时通道连接数
                    ToastUtils.showLongToastSafe(R.string.main_moreConnect);
                    return;
                case -4:
                    ToastUtils.showLongToastSafe(R.string.failed);
                    return;
                case -5:
                    ToastUtils.showLongToastSafe(R.string.main_offline);
                    return;
                default:
                    // Any other code shows the unsupported message only for a device that is
                    // online but not standard, and the offline message otherwise.
                    if (device.isOnline() && !device.isStandardDevice()) {
                        //不支持
                        ToastUtils.showLongToastSafe(R.string.main_noUse);
                        return;
                    }
                    // 离线
                    ToastUtils.showLongToastSafe(R.string.main_offline);
                    break;
            }
        }
    }

    @Override
    public void onDelete() {
        this.reloadDevices();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment1;
    }

    @Override
    protected void onFirstLoadFinished() {

    }

    @Override
    protected void onFirstLoadBackground() {

    }
}
