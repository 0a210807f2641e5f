/*
 * Handles JPush broadcasts by action: registration, custom messages, rich-push callbacks and
 * connection changes are only logged, while received and opened notifications go to
 * openNotification. openNotification parses the push extra JSON, builds a custom_content row and
 * looks up the device. With store set, it saves that row and the Dev to the database and writes
 * the Dev into a day-grouped MsgSaveBean kept as JSON under "msg". It then hands the Dev to the
 * app by local broadcast or by starting MainActivity. Every exception in either method is caught
 * and dropped.
 */
package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.google.gson.Gson;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.JpushMsgBean;
import com.vs98.tsapp.bean.MsgOuter;
import com.vs98.tsapp.bean.MsgSaveBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.MyAppLication;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // When no extras come with the intent, the branches that read the bundle throw, and
            // the outer catch swallows it.
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
                // Both the received action and the opened action run openNotification, once per
                // broadcast; only the received one stores the push.
                openNotification(context, bundle, true);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

                openNotification(context, bundle, false);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing connection extra reads as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs the same path as a received notification, storing the push.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        openNotification(context, bundle, true);

    }

    /**
     * 处理打开通知消息的工作; store is false for a push that was stored when it was received.
     */
    private void openNotification(Context context, Bundle bundle, boolean store) {
        String jPushExtra = bundle.getString("cn.jpush.android.EXTRA");
        // A push without an extra payload is ignored.
        if (jPushExtra == null || jPushExtra.length() == 0) {
            return;
        }
        Gson gson = new Gson();
        try {
            // Malformed JSON throws here and ends the method in the outer catch, with nothing
            // saved.
            final JpushMsgBean msgBean = gson.fromJson(jPushExtra, JpushMsgBean.class);
            if (msgBean == null) {
                return;
            }
            if (msgBean.getDev() == null) {
                return;
            }
            custom_content push_msg = new custom_content();
            push_msg.setUid(msgBean.getDev().getUuid());
            // The device time is a string of seconds; a non-numeric value throws
            // NumberFormatException and nothing is stored.
            push_msg.setEvent_time(Integer.parseInt(msgBean.getDev().getTime()));
            String alert = bundle.getString("cn.jpush.android.ALERT");
            push_msg.setAlert(alert);

            DevItem device = null;
            try {
                device = DBHelper.getInstance(context).selector(DevItem.class)
                        .where("devID", "=", msgBean.getDev().getUuid())
                        .findFirst();
                // The push row is saved before the device check below, so with store set a push
                // from an unknown device is still kept.
                if (store) DBHelper.getInstance(context).save(push_msg);
            } catch (DbException e) { }
            // A uuid with no stored DevItem leads to updateTagAlias(false, uuid), and no Dev is
            // saved or sent.
            if(device == null){
                MyAppLication.getInstance().updateTagAlias(false,msgBean.getDev().getUuid());
                return;
            }
            msgBean.getDev().setDevName(device.getDevName());
            // The result of TimeUtils.millis2String is split on spaces. Day and hour are set only when exactly two
            // parts come back.
            String timeStr = TimeUtils.millis2String(Long.parseLong(msgBean.getDev().getTime()) * 1000L);
            // split always returns at least one part, so dayAndHour[0] exists below even when no
            // day was set, holding the whole string.
            final String[] dayAndHour = timeStr.split(" ");
            if (dayAndHour != null && dayAndHour.length == 2) {
                msgBean.getDev().setDay(dayAndHour[0]);
                msgBean.getDev().setHour(dayAndHour[1]);
            }
            if (store) DBHelper.getInstance(context).save(msgBean.getDev());
            MsgSaveBean msgSaveBean;
            String savedMsgs = SetsSp.getInstance(context).getString("msg");
            // The literal "null", which Gson writes for a null object, counts as nothing saved.
            if (savedMsgs != null && !savedMsgs.isEmpty() && !savedMsgs.equals("null")) {
                msgSaveBean = gson.fromJson(savedMsgs, MsgSaveBean.class);
                List<MsgOuter> outers = null;
                if (msgSaveBean != null) {
                    outers = msgSaveBean.getMsgOuters();
                }
                // A saved bean with a missing or empty group list gets nothing appended and is
                // written back unchanged.
                if (outers != null && outers.size() > 0) {
                    boolean isContain = false;
                    // The Dev goes into the first group whose day matches; for groups A, B, A it
                    // lands in the first A only.
                    for (int i = 0; i < outers.size(); i++) {
                        MsgOuter msgOuter = outers.get(i);
                        if (msgOuter.getDay().equals(dayAndHour[0])) {
                            if (!isContain) {
                                msgOuter.getMsgInners().add(msgBean.getDev());
                                isContain = true;
                            }
                        }
                    }
                    // A new day's group goes at the end, so groups keep the order their days first
                    // arrived in.
                    if (!isContain) {
                        List<Dev> mInners = new ArrayList<>();
                        MsgOuter mOuter = new MsgOuter();
                        mOuter.setDay(dayAndHour[0]);
                        mInners.add(msgBean.getDev());
                        mOuter.setMsgInners(mInners);
                        msgSaveBean.getMsgOuters().add(mOuter);
                    }
                }
            } else {
                // The first push ever starts a bean with one group holding this Dev.
                msgSaveBean = new MsgSaveBean();
                List<MsgOuter> outers = new ArrayList<>();
                List<Dev> inners = new ArrayList<>();
                MsgOuter msgOuter = new MsgOuter();
                msgOuter.setDay(dayAndHour[0]);
                inners.add(msgBean.getDev());
                msgOuter.setMsgInners(inners);
                outers.add(msgOuter);
                msgSaveBean.setMsgOuters(outers);
            }
            // On the opened path the grouping is built but not saved, so an opened push is not
            // added to the list again.
            if (store) SetsSp.getInstance(context).putString("msg", gson.toJson(msgSaveBean));
            Intent intent = new Intent();
            intent.putExtra("msgbean", msgBean.getDev());
            // If AppUtils.isAppForeground(context) is true, the Dev goes out as the local broadcast
            // "MESSAGE_RECEIVED_ACTION". Otherwise MainActivity is started with it. NEW_TASK is
            // required because a receiver context is not an Activity.
            if (AppUtils.isAppForeground(context)) {
                intent.setAction("MESSAGE_RECEIVED_ACTION");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                intent.setClass(context, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in its task, so
                // it receives the Dev rather than a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

}
