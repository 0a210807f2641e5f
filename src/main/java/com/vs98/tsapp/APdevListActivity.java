/*
 * Lists the Wi-Fi networks a device reports and sends the chosen network's password to it.
 * initData sets up the list and registers this activity for device messages. initListeners reads
 * the device id from the AP_devID extra and, when the id is present, asks for networks with
 * command 832. Each 833 reply adds new SSIDs to ssidList, which backs wifiAdapter. Tapping an
 * entry opens a password dialog, and its confirm button sends the SSID and password as command
 * 834.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.struct.ByteWriters;
import com.vs98.struct.StructReader;
import com.vs98.tsapp.adapter.BaseListAdapter;
import com.vs98.tsapp.adapter.WifiAdapter;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class APdevListActivity extends TsclientBaseActivity implements NetDevManager.MessageListener {

    private RecyclerView apSsidList;
    private WifiAdapter wifiAdapter;
    /**
     * The adapter's backing list, set once in initData. onMessage adds to it and then notifies the
     * adapter.
     */
    private List<String> ssidList;
    private NetDevManager deviceManager = NetDevManager.getInstance();
    /**
     * Set in initListeners and used by sendWifiConfig. It stays null when the extra is absent.
     */
    private String devId;

    @Override
    public void initViews() {
        super.setMiddleTitle(R.string.connect_dev);
    }

    @Override
    public void initData() {
        apSsidList = (RecyclerView)findViewById(R.id.ap_ssid_rec);

        // Registered here and removed in onDestroy, so replies stop reaching the screen once it is
        // gone.
        deviceManager.setMessageListener(this);
        ssidList = new ArrayList<>();

        // This entry is listed before any reply arrives.
        ssidList.add("tp_wifi_18");
        wifiAdapter = new WifiAdapter(R.layout.wifi_list_item);
        wifiAdapter.setListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, View convertView) {
                showSsidPasswordDialog(object.toString());
            }
        });
        wifiAdapter.setData(ssidList);
        apSsidList.setAdapter(wifiAdapter);
        apSsidList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListeners() {

        devId = getIntent().getStringExtra("AP_devID");
        // Without a device id no request is sent, so the list keeps only the first entry.
        if (devId != null && !devId.isEmpty()) {
            deviceManager.sendCommand(devId, 832,null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apdev_list;
    }

    @Override
    protected void onDestroy() {
        deviceManager.removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    public void onMessage(String sourceNo, int msgType, byte[] msgData) {

        switch (msgType){
            case 833:
                // The reply is a header whose number field gives the count, then that many SWifiAp.
                StructReader reader = ByteWriters.newReader(new ByteArrayInputStream(msgData), ByteOrder.LITTLE_ENDIAN);
                CppStruct.SMsgAVIoctrlListWifiApResp resp = CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListWifiApResp.class);
                for (int i = 0; i < resp.number; i++) {
                    CppStruct.SWifiAp wifiApInfo = CppStruct.readObj(reader, CppStruct.SWifiAp.class);
                    // contains skips names already listed. A reply listing A, B, A, or the same
                    // reply received twice, adds A and B once each.
                    if (!ssidList.contains(wifiApInfo.getSsid()))
                        ssidList.add(wifiApInfo.getSsid());
                }
                // Refreshes the list once, after every entry of the reply has been read.
                wifiAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The ssid sent on confirm is the tapped item's, captured as final. The dialog's SSID field is
     * filled with it.
     */
    public void showSsidPasswordDialog(final String ssid){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View ssidPwdView=LayoutInflater.from(this).inflate(R.layout.input_ssid_pwd,null,false);
        final EditText wifiSsid=(EditText)ssidPwdView.findViewById(R.id.ap_wifi_ssid);
        final  EditText wifiPwd = (EditText)ssidPwdView.findViewById(R.id.ap_user_wifi_pwd);
        TextView optCancel=(TextView)ssidPwdView.findViewById(R.id.optCancel);
        TextView optSure =(TextView)ssidPwdView.findViewById(R.id.optSure);
        wifiSsid.setText(ssid);
        builder.setView(ssidPwdView);

        // builder.show creates and shows the dialog, and the returned reference lets both buttons
        // dismiss it.
        final AlertDialog dialog = builder.show();

        optCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        optSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = wifiPwd.getText().toString().trim();
                // A blank or all-space password shows a toast and keeps the dialog open.
                if (pwd == null ||pwd.isEmpty()){
                    ToastUtils.showShortToast(R.string.no_null);
                    return;
                }
                sendWifiConfig(ssid,pwd);
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends command 834 to devId. The success toast appears only when sendControl returns true; a
     * false return shows nothing.
     */
    private void sendWifiConfig(String ssid,String pwd){

        CppStruct.SMsgAVIoctrlSetWifiReq wifiConfig = new CppStruct.SMsgAVIoctrlSetWifiReq();
        wifiConfig.setSsid(ssid);
        wifiConfig.setPassword(pwd);
        if (deviceManager.sendControl(devId,834,CppStruct.toBuffer(wifiConfig))){
            ToastUtils.showShortToast(R.string.set_ok);
        }
    }

}
