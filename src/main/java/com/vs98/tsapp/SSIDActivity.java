/*
 * Collects the Wi-Fi name and password a camera should join. The fields are prefilled from the
 * launching intent and from credentials saved in a local database. A 5 GHz frequency in the intent
 * disables the next button. On next, the pair is saved and then either sent directly over the LAN
 * from a background thread while timerHandler runs a countdown dialog, or passed on to
 * ShareActivity. The countdown, not the thread, decides when the result is read.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SSIDActivity extends TsclientBaseActivity implements View.OnClickListener {

    EditText pwdEdit;
    EditText ssidEdit;
    Button nextButton;
    TextView not5GTip;
    Button jumpButton;

    /**
     * Filled from the intent in initListeners. ssid and pwd are replaced with the typed values
     * when next is pressed.
     */
    String bssid;
    String pwd;
    String ssid;
    /**
     * Channel frequency in MHz. It is 0 when the intent has none, which counts as not 5 GHz.
     */
    int frequency;

    /**
     * True sends the credentials straight to the device over the LAN; false hands them to
     * ShareActivity.
     */
    private boolean innerConf;
    private ProgressDialogHelper loadingDialog;

    List<String> ssidList = new ArrayList<String>();

    /**
     * Set by the background thread to lanSetWifiParam's return. -1 means no answer yet, and any
     * value below 0 is reported as a failure.
     */
    private int connectResult = -1;
    /**
     * Seconds shown on the dialog. timerHandler reports the result once this drops below 0.
     */
    private int countdown = 15;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ssid;
    }

    @Override
    public void initViews() {

        pwdEdit = (EditText) findView(R.id.edit_user_wifi_pwd);
        ssidEdit = (EditText) findView(R.id.edit_wifi_ssid);
        nextButton = (Button) findView(R.id.wifi_perzi_next);
        not5GTip = (TextView)findView(R.id.not_support5G_tv);

        nextButton.setOnClickListener(this);

        jumpButton = (Button) findView(R.id.wifi_perzi_jump);
        jumpButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        super.setMiddleTitle(R.string.Wifi_perzhi);

        jumpButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        loadingDialog = new ProgressDialogHelper(this);

        SpannableString hint = new SpannableString(getResources().getString(R.string.set_inputPass));
        // The true argument makes 12 a dip size. The span covers the whole hint, so only the hint
        // text is small.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        hint.setSpan(sizeSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwdEdit.setHint(hint);

    }

    @Override
    public void initListeners() {

        // Intent values are read before fillFields, which looks up a saved password by this ssid.
        ssid = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        frequency = getIntent().getIntExtra("frequency", 0);
        innerConf = getIntent().getBooleanExtra("innerConf", false);
        fillFields();
        updateBandUi();
    }

    private void updateBandUi() {

        // A frequency strictly between 4900 and 5900 MHz counts as 5 GHz. For example, 5180 shows
        // the tip, greys the button and removes its click listener, while 2437 keeps the button
        // active.
        if (frequency > 4900 && frequency < 5900) {
            not5GTip.setVisibility(View.VISIBLE);
            nextButton.setBackgroundResource(R.drawable.bg_type_select);
            nextButton.setOnClickListener(null);
        } else {
            not5GTip.setVisibility(View.GONE);
            nextButton.setBackgroundResource(R.drawable.reboot_selector_btn);
            nextButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returning OK reloads the saved pair for whatever SSID is typed. An unknown
        // SSID leaves both fields untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String typedSsid = ssidEdit.getText().toString();
            WlanAccountBean bean = findAccount(typedSsid);
            if (bean != null) {
                pwdEdit.setText(bean.getPwd());
                ssidEdit.setText(bean.getSsid());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.tsclient_left_img:
                finish();
                break;

            case R.id.tsclient_right_img:
                super.finishAll();
                break;
            case R.id.wifi_perzi_jump:
                startActivity(new Intent(this, InnerNetSearchActivity.class));
                overridePendingTransition(R.anim.ac_st_in,R.anim.ac_st_out);
                break;
            case R.id.wifi_perzi_next:
                // The password is trimmed but the SSID is kept as typed. If either is empty,
                // processing stops here.
                pwd = pwdEdit.getText().toString().trim();
                ssid = ssidEdit.getText().toString();
                if (ssid.isEmpty() || pwd.isEmpty()) {
                    ToastUtils.showLongToastSafe(R.string.no_null);
                    return;
                }
                // Saving before refreshing makes sure ssidList includes the new SSID.
                saveAccount();
                refreshSsidList();

                if (innerConf) {
                    // Each try starts with no result and a full countdown.
                    connectResult = -1;
                    countdown = 15;
                    // The dialog starts at 0. The first tick, one second later, replaces it with
                    // 14.
                    loadingDialog.setMessage(String.format(getString(R.string.configSSID_netCheckOut), 0), 25000);
                    timerHandler.sendEmptyMessage(1);
                    // The LAN call blocks, so it runs off the UI thread. Its return lands in
                    // connectResult, which the handler reads only when the countdown ends.
                    new Thread(new Runnable() {
                        public void run() {
                            connectResult = NetUtils.lanSetWifiParam(3000, ssid, pwd);
                        }
                    }).start();

                } else {
                    intent = new Intent();
                    intent.putExtra("share_ssid", ssid);
                    intent.putExtra("share_passwd", pwd);
                    intent.putExtra("share_bssid", bssid);
                    intent.setClass(this, ShareActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs as a loop of messages. Message 1 checks the countdown and either schedules 3 a second
     * later or jumps to 2. Message 3 decrements and shows the new value, then posts 1 again.
     * Starting from 15 the dialog shows 14 down to -1, so the result is read after about 16
     * seconds even if the thread finished sooner.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // countdown finished: report the result
                    if (countdown < 0) {
                        timerHandler.sendEmptyMessage(2);
                        return;
                    }
                    timerHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 2:
                    loadingDialog.dismiss();
                    // Any value of 0 or above counts as success and opens AddMethodActivity. A
                    // thread still running leaves -1, which reports failure.
                    if (connectResult < 0) {
                        ToastUtils.showLongToastSafe(R.string.configSSID_setFail);
                    } else if (connectResult >= 0) {
                        startActivity(new Intent(SSIDActivity.this, AddMethodActivity.class));
                    }
                    break;
                case 3:
                    loadingDialog.setMessage(String.format(getString(R.string.configSSID_netCheckOut), --countdown));
                    timerHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Upserts by SSID: an existing row for the name is reused so no duplicate is stored, otherwise
     * a new bean is made. Database errors are printed and swallowed, so the flow continues without
     * the save.
     */
    public void saveAccount() {
        DbManager manager = DBHelper.getInstance(this);
        WlanAccountBean bean = findAccount(ssid);
        if (bean != null) {
            bean.setPwd(pwdEdit.getText().toString().trim());
        }

        if (bean == null) {
            bean = new WlanAccountBean();
        }
        bean.setSsid(ssid);
        bean.setPwd(pwd);
        bean.setBssid(bssid);
        try {
            manager.saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty names return null without a query. No match gives null from findFirst, but if
     * the query throws, the blank bean made beforehand is returned instead.
     */
    public WlanAccountBean findAccount(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return null;
        }
        DbManager manager = DBHelper.getInstance(this);
        WlanAccountBean bean = new WlanAccountBean();
        try {
            bean = manager.selector(WlanAccountBean.class).where("ssid", "=", ssid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * On a database error the empty list is returned.
     */
    public List<WlanAccountBean> loadAccounts() {
        DbManager manager = DBHelper.getInstance(this);
        List<WlanAccountBean> accounts = new ArrayList<WlanAccountBean>();
        try {
            accounts = manager.findAll(WlanAccountBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Rebuilds the in-memory name list from every saved account, adding one entry per row.
     */
    private void refreshSsidList() {
        ssidList.clear();
        List<WlanAccountBean> accounts = loadAccounts();
        for (WlanAccountBean bean : accounts) {
            ssidList.add(bean.getSsid());
        }
    }

    /**
     * Shows the intent's SSID even when no password is saved. A stored password is filled in only
     * for a matching row.
     */
    private void fillFields() {
        WlanAccountBean bean = findAccount(ssid);
        if (bean != null) {
            pwdEdit.setText(bean.getPwd());
        }
        ssidEdit.setText(ssid);
    }

}
