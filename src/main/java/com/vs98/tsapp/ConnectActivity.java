/*
 * Form for adding a device by ID: the ID arrives in the InnerdevID extra and prefills both the ID
 * and the name fields. On the confirm button, connectDevice checks the credentials, rejects an ID
 * that is already stored, registers a new DevItem with the manager and shows a progress dialog.
 * Two seconds later it reads the node's auth state and either reports the error or opens the AP
 * device list. The handler's message 0 is the signal that dismisses the dialog.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.ProgressDialogHelper;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ConnectActivity extends TsclientBaseActivity {

    private String devId;
    private EditText devIdEdit;
    private EditText nameEdit;
    private EditText userEdit;
    private EditText passEdit;
    private NetDevManager manager = NetDevManager.getInstance();
    private ProgressDialogHelper loadingDialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dev;
    }

    @Override
    public void initViews() {
        loadingDialog = new ProgressDialogHelper(this);
        super.setMiddleTitle(R.string.connect_dev);
        super.setRightImage(R.drawable.navigation_bar_icons_confirm);
        super.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDevice();
            }
        });
    }

    @Override
    public void initData() {
        devIdEdit = (EditText) findView(R.id.edt_ID);
        nameEdit = (EditText) findView(R.id.equipment_name);
        userEdit = (EditText) findView(R.id.edite_user_name);
        passEdit = (EditText) findView(R.id.edite_password);
    }

    @Override
    public void initListeners() {
        // The ID kept in devId comes from the intent; later steps use it rather than the text of
        // the ID field.
        devId = getIntent().getStringExtra("InnerdevID");
        devIdEdit.setText(devId);
        nameEdit.setText(devId);
    }

    public void connectDevice() {
        String devName = nameEdit.getText().toString().trim();
        String user = userEdit.getText().toString().trim();
        String pass = passEdit.getText().toString().trim();
        if (user.isEmpty() || pass.isEmpty()) {
            ToastUtils.showShortToast(R.string.no_null);
            return;
        }

        DevItem devItem = null;
        DbManager db = DBHelper.getInstance(this);
        try {
            // A stored row with this ID stops the flow with a toast; a failed query is treated the
            // same as no row.
            devItem = db.selector(DevItem.class).where("devID", "=", this.devId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (devItem != null) {
            ToastUtils.showShortToast(R.string.wifi_contain);
            return;
        }

        devItem = new DevItem();
        devItem.setDevID(devId);
        // A blank name falls back to the device ID.
        devItem.setDevName(devName.equals("") ? devId : devName);
        devItem.setUser(user);
        devItem.setPass(pass);

        loadingDialog.showMessage(R.string.connect_ing);
        manager.registerDevice(devItem);
        final NetDevManager.DeviceNode node = manager.findNode(devItem);
        // After a fixed 2000 ms the node's auth state is read once. With an auth error, the
        // message stays visible for another 2000 ms before message 0 dismisses it; otherwise the
        // dialog is dismissed and the AP list opens with the ID in AP_devID.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (node.isAuthError()) {
                    loadingDialog.showMessage(R.string.main_infoError);
                    handler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    handler.sendEmptyMessage(0);
                    Intent intent = new Intent();
                    intent.setClass(ConnectActivity.this, APdevListActivity.class);
                    intent.putExtra("AP_devID", devId);
                    startActivity(intent);
                    handler.sendEmptyMessage(0);
                }
            }
        }, 2000);
    }
}
