/*
 * Shows app-wide preferences and writes each change straight to storage. Toggles are split across
 * three stores: an SPUtils file named appSets, SetsSp, and SharedPrefUtils. The SharedPrefUtils
 * values are also mirrored in static flags on MyAppLication. The push toggle additionally stops or
 * resumes JPush and unregisters or re-registers devices through PushManager. The update row
 * appears only for Chinese locales and asks for confirmation on mobile data.
 */
package com.vs98.tsapp;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.SPUtils;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.DialogUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.SharedPrefUtils;
import com.vs98.tsapp.state.DeviceSession;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.PushManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.server.TagAliasOperatorHelper;
import com.vs98.tsapp.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xutils.ex.DbException;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private CheckBox flowCheck;
    private SwitchButton baojinSwitch;
    private SwitchButton baojinSoundSwitch;
    private TextView backTitle;
    private RelativeLayout updateLayout;
    private CheckBox baiduPushCheck;
    private CheckBox devNetInfoCheck;
    private CheckBox devNetTimeCheck;
    private CheckBox ptzCheck;
    /**
     * Preference file named appSets. Here it holds only the ptz option.
     */
    private SPUtils appPrefs;


    @Override
    void initView() {
        appPrefs = new SPUtils("appSets");

        backTitle = (TextView) findViewById(R.id.tv_left_title);
        Drawable drawableBack = getResources()
                .getDrawable(R.drawable.ic_chevron_left_black_24dp);
        drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth() / 4,
                drawableBack.getIntrinsicHeight() / 4);
        backTitle.setCompoundDrawables(drawableBack, null, null, null);

        updateLayout = (RelativeLayout) findViewById(R.id.update);
        updateLayout.setOnClickListener(this);

        // The comparison uses only the bare language code, so zh_CN and zh_TW both keep the row
        // while every other language hides it.
        if(!Locale.getDefault().getLanguage().toLowerCase().equals("zh")){
            updateLayout.setVisibility(View.GONE);
        }

        baiduPushCheck = (CheckBox) findViewById(R.id.baiDuPushSet);
        devNetInfoCheck = (CheckBox) findViewById(R.id.devNetInfoViewSet);
        devNetTimeCheck = (CheckBox) findViewById(R.id.devNetTimeSet);
        ptzCheck  = (CheckBox) findViewById(R.id.ptz_option);

        // ptz defaults to off. The value is set before the listener exists, so restoring it writes
        // nothing back.
        ptzCheck.setChecked(appPrefs.getBoolean("ptz_option",false));
        ptzCheck .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	appPrefs.putBoolean("ptz_option", isChecked);
            }
        });
        // Defaults to on when nothing has been saved, and is likewise restored before its listener
        // is attached.
        devNetTimeCheck
                .setChecked(((SetsSp.getInstance(this)
                        .getBoolean("devNetTimeSet", true))));

        devNetTimeCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SetsSp.getInstance(SettingActivity.this).putBoolean("devNetTimeSet", isChecked);
                    }
                });
        // Push defaults to on and net info defaults to off. Both use the shared onCheckedChanged,
        // which is attached only after these values are set.
        baiduPushCheck
                .setChecked(((SetsSp.getInstance(this)
                        .getBoolean("baidu_push_enable", true))));
        devNetInfoCheck
                .setChecked(((SetsSp.getInstance(this)
                        .getBoolean("devNetInfoViewSet_enable", false))));

        baiduPushCheck.setOnCheckedChangeListener(this);
        devNetInfoCheck.setOnCheckedChangeListener(this);

        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.main_appSet);
        backTitle.setOnClickListener(this);
        flowCheck = (CheckBox) findViewById(R.id.flow_switch);
        baojinSwitch = (SwitchButton) findViewById(R.id.baojin_switch);
        baojinSoundSwitch = (SwitchButton) findViewById(R.id.baojin_sound_switch);
        // The flow switch and both alarm switches update their static flag first, then persist the
        // same value under their key.
        flowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                MyAppLication.flowEnabled = isChecked;
                SharedPrefUtils.putBoolean(SettingActivity.this, "key_flow", isChecked);
            }
        });
        baojinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                MyAppLication.alarmEnabled = isChecked;
                SharedPrefUtils.putBoolean(SettingActivity.this, "key_baojin", isChecked);

            }
        });

        baojinSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                MyAppLication.alarmSoundEnabled = isChecked;
                SharedPrefUtils.putBoolean(SettingActivity.this, "key_baojin_sound", isChecked);

            }
        });

        // These listeners are already attached, so ticking a switch whose flag is true runs its
        // listener and stores true again. A false flag leaves the widget at its layout state.
        if (MyAppLication.flowEnabled) {
            flowCheck.setChecked(true);
        }
        if (MyAppLication.alarmEnabled) {
            baojinSwitch.setChecked(true);
        }
        if (MyAppLication.alarmSoundEnabled){
            baojinSoundSwitch.setChecked(true);
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.fragment5);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.update:
                // On mobile data the user must confirm first, and choosing No does nothing. On
                // other networks the update check starts at once.
                if (AppUtils.isMobile(this)) {
                    DialogUtils.showDialogRes(this, R.string.local_playback_list_hint, R.string.app_set_no_wifi_update_hint, R.string.set_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.checkUpdate(SettingActivity.this, null, true);
                        }
                    }, R.string.no, null, null);
                } else {
                    AppUtils.checkUpdate(this, null, true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles only the push and net-info checkboxes; the other widgets have their own
        // listeners.
        switch ((buttonView.getId())) {
            case R.id.baiDuPushSet:
                // The new value is saved before any push calls run.
                SetsSp.getInstance(this).putBoolean("baidu_push_enable", isChecked);

                if (!isChecked) {
                    // Turning push off stops JPush, resets the device session on a separate
                    // thread, and unregisters every device before PushManager is initialised
                    // again.
                    JPushInterface.stopPush(this);
                    new Thread(){
                        @Override
                        public void run() {
                            DeviceSession.getInstance().reset();
                        }
                    }.start();
                    PushManager.getInstance().unregisterAllDevices();
                    PushManager.getInstance().init(this);
                } else {
                    // Turning push on lets the session initialise itself again before its token is
                    // read.
                    JPushInterface.resumePush(this);
                    DeviceSession.getInstance().setAutoInitEnabled(true);
                    String pushName = "";
                    // If getToken throws, pushName stays empty and client registration and the tag
                    // retry are skipped; init and registerAllDevices still run.
                    try {
                        pushName = DeviceSession.getInstance().getToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(pushName != null && !pushName.isEmpty()){
                        PushManager.AndroidPushProvider.setToken(pushName);
                        PushManager.getInstance().registerClient();
                        // If the query fails, the list stays empty, so the retry check receives an
                        // empty set.
                        List<DevItem> devItems = new ArrayList<DevItem>();
                        try {
                            devItems = DBHelper.getInstance(this).findAll(DevItem.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Device IDs go into a set, so duplicate rows count only once.
                        Set<String> regIds = new HashSet<String>();
                        if(devItems.size() > 0){
                            for(DevItem item : devItems){
                                regIds.add(item.getDevID());
                            }
                        }
                        TagAliasOperatorHelper.getInstance().checkIfNeedRetryAdd(this,regIds);
                    }
                    // init and registerAllDevices run whether or not a token was found.
                    PushManager.getInstance().init(this);
                    PushManager.getInstance().registerAllDevices();
                }

                break;
            // Only stores the flag; nothing else reacts to it here.
            case R.id.devNetInfoViewSet:
                SetsSp.getInstance(this).putBoolean("devNetInfoViewSet_enable", isChecked);
                break;

        }
    }
}
