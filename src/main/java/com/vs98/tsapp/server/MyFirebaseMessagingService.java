/*
 * Turns an incoming Firebase data message into a stored device event and hands it to the UI. The
 * "dev" field is parsed as a Dev, a custom_content record is saved, and the uuid is looked up
 * among saved DevItem rows; an unknown uuid goes to updateTagAlias(false, uuid) instead. For a
 * known device, the Dev gets its name plus a day and hour taken from its time. It is then saved to
 * the database and appended to a per-day list kept as JSON under "msg" in SetsSp. Finally it is
 * broadcast locally when the app is in the foreground, or used to start MainActivity otherwise.
 * Any exception drops the message.
 */
package com.vs98.tsapp.server;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.R;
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
import java.util.Map;

import org.xutils.ex.DbException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        openNotification(getApplicationContext(), remoteMessage);
    }

    private void openNotification(Context context, RemoteMessage message) {
        // Only data messages carrying a non-empty "dev" value are handled.
        if (message.getData().size() == 0) return;
        Map<String, String> dataMap = message.getData();
        if (dataMap == null || TextUtils.isEmpty(dataMap.get("dev"))) return;
        Gson gson = new Gson();
        try {
            JpushMsgBean jpushMsgBean = new JpushMsgBean();
            jpushMsgBean.setDev(gson.fromJson(dataMap.get("dev"), Dev.class));
            if (jpushMsgBean.getDev() == null)
                return;
            Log.d(TAG, "openNotification: " + jpushMsgBean.getDev().toString());
            custom_content content = new custom_content();
            content.setUid(jpushMsgBean.getDev().getUuid());
            // time is a numeric string of seconds; a non-number throws, and the outer catch drops
            // the message.
            content.setEvent_time(Integer.parseInt(jpushMsgBean.getDev().getTime()));
            content.setAlert(context.getResources().getString(R.string.msg_center_happen));
            List<MsgOuter> msgOuters = null;
            DevItem item = null;
            try {
                // The lookup and the save share one try, and DbException is ignored; if the lookup
                // throws, item stays null and the uuid is treated as unknown.
                item = DBHelper.getInstance(context).selector(DevItem.class).where("devID", "=", jpushMsgBean.getDev().getUuid()).findFirst();
                DBHelper.getInstance(context).save(content);
            } catch (DbException ex) {
            }
            if (item == null) {
                // For a uuid with no stored device, updateTagAlias is called with false and
                // nothing else is saved.
                MyAppLication.getInstance().updateTagAlias(false, jpushMsgBean.getDev().getUuid());
                return;
            }
            jpushMsgBean.getDev().setDevName(item.getDevName());
            // Seconds times 1000 gives milliseconds; the formatted string is then split on spaces
            // into a day and a time of day.
            String timeStr = TimeUtils.millis2String(Long.parseLong(jpushMsgBean.getDev().getTime()) * 1000);
            String[] dayAndHour = timeStr.split(" ");
            // split never returns null; if the text does not give exactly two parts, day and hour
            // stay unset on the Dev.
            if (dayAndHour != null && dayAndHour.length == 2) {
                jpushMsgBean.getDev().setDay(dayAndHour[0]);
                jpushMsgBean.getDev().setHour(dayAndHour[1]);
            }
            DBHelper.getInstance(context).save(jpushMsgBean.getDev());


            MsgSaveBean msgSaveBean = null;
            // The stored text "null" counts as empty, like a missing value, and starts a new list.
            String msgString = SetsSp.getInstance(context).getString("msg");
            if (!TextUtils.isEmpty(msgString) && !msgString.equals("null")) {
                msgSaveBean = gson.fromJson(msgString, MsgSaveBean.class);
                if (msgSaveBean != null)
                    msgOuters = msgSaveBean.getMsgOuters();

                if (msgOuters != null && msgOuters.size() > 0) {
                    boolean isAdded = false;
                    // The dev goes into the first group whose day matches; isAdded keeps a later
                    // group with the same day from getting it too.
                    for (int i = 0; i < msgOuters.size(); i++) {
                        MsgOuter msgOuter = msgOuters.get(i);
                        if (msgOuter.getDay().equals(dayAndHour[0])) {
                            if (!isAdded) {
                                msgOuter.getMsgInners().add(jpushMsgBean.getDev());
                                isAdded = true;
                            }
                        }
                    }
                    // With no matching day, a new group is appended at the end, so groups stay in
                    // arrival order.
                    if (!isAdded) {
                        List<Dev> msgInners = new ArrayList<Dev>();
                        MsgOuter msgOuter = new MsgOuter();
                        msgOuter.setDay(dayAndHour[0]);
                        msgInners.add(jpushMsgBean.getDev());
                        msgOuter.setMsgInners(msgInners);
                        msgSaveBean.getMsgOuters().add(msgOuter);
                    }
                }
            } else {
                msgSaveBean = new MsgSaveBean();
                msgOuters = new ArrayList<MsgOuter>();
                List<Dev> msgInners = new ArrayList<Dev>();
                MsgOuter msgOuter = new MsgOuter();
                msgOuter.setDay(dayAndHour[0]);
                msgInners.add(jpushMsgBean.getDev());
                msgOuter.setMsgInners(msgInners);
                msgOuters.add(msgOuter);
                msgSaveBean.setMsgOuters(msgOuters);
            }
            // The whole list is re-serialized and overwrites the previous value.
            SetsSp.getInstance(context).putString("msg", gson.toJson(msgSaveBean));
            Intent intent = new Intent();
            intent.putExtra("msgbean", jpushMsgBean.getDev());
            if (AppUtils.isAppForeground(context)) {
                intent.setAction("MESSAGE_RECEIVED_ACTION");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                intent.setClass(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes
                // any activities above an existing MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            return;
        }
    }
}
