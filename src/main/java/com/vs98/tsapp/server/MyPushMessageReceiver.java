package com.vs98.tsapp.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.blankj.utilcode.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.JsonRootBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.PushManager;

import java.util.List;
import java.util.Locale;

import org.xutils.DbManager;

/**
 * Baidu push receiver. Most callbacks only log. onBind registers the push id, and onMessage stores
 * and shows device events.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = "MyPushMessageReceiver";
    /**
     * Overwritten on every onMessage. It holds only the last parsed payload.
     */
    private JsonRootBean pushMsgBean;

    public interface PushMesCB {
        void pushMsg(JsonRootBean bean);
    }

    /**
     * 绑定请求的结果通过onBind返回。
     * @param context
     *      BroadcastReceiver的执行Context
     * @param errorCode
     *      绑定接口返回值，0 - 成功
     * @param appid
     *      应用id
     * @param userId
     *      应用user id
     * @param channelId
     *      应用channel id
     * @param requestId
     *      向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        // The id is uploaded only on success and only when the default language is Chinese. Its
        // format is userId@channelId, for example "u1@c2".
        if (errorCode == 0 && Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
            PushManager.pushConfig.setPushId(userId+"@"+channelId);
            PushManager.getInstance().uploadPushId();
            Log.d(TAG, "绑定成功");
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context 上下文
     * @param message 推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        // message is preferred. customContentString is used only when message is empty, and both
        // empty means nothing is done.
        boolean messageEmpty = message == null || message.isEmpty();
        if (messageEmpty && (customContentString == null || customContentString.isEmpty())) return;
        String payload = messageEmpty ? customContentString : message;
        // The payload must be JSON matching JsonRootBean with custom_content present; anything else
        // is dropped.
        try {
            pushMsgBean = new Gson().fromJson(payload, JsonRootBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        custom_content bean = pushMsgBean == null ? null : pushMsgBean.getCustom_content();
        if (bean == null) return;
        DbManager db = DBHelper.getInstance(context);
        // An empty or missing alert is replaced by the default msg_center_happen text.
        bean.setAlert(TextUtils.isEmpty(bean.getAlert()) ? context.getResources().getString(R.string.msg_center_happen) : bean.getAlert());

        DevItem item=null;
        try {
            item = db.selector(DevItem.class).where("devID", "=", bean.getUid()).findFirst();
            // Events for devices not in the DevItem table are dropped.
            if(item==null||item.getDevID().isEmpty())
                return;
            Log.i(TAG, "onMessage: MsgTime = ["+ TimeUtils.millis2String(bean.getEvent_time()*1000L,"yyyy-MM-dd hh:mm:ss")
                    +"]  addDevTime = [ "+ TimeUtils.millis2String(item.getTime(),"yyyy-MM-dd hh:mm:ss"));
            // item.getTime() is in milliseconds and event_time in seconds. Events from before the
            // device was added are dropped, for example anything before 1500000000 s for a device
            // added at 1500000000000 ms.
            if(bean.getEvent_time()<item.getTime()/1000)
                return;
            db.save(bean);
            //限制数据库中custom_content表存储的数据，最大记录为20条
            db.execNonQuery("DELETE FROM com_vs98_tsapp_db_custom_content WHERE id NOT IN(SELECT id FROM com_vs98_tsapp_db_custom_content ORDER BY id desc LIMIT 20)");
        } catch (org.xutils.ex.DbException e) {
            e.printStackTrace();
            // With no device found there is no name to show.
            if (item == null) return;
        }

        // The notification title is the stored device name.
        NotificationUtils.getInstance().notify(context,item.getDevName(), bean,R.layout.tsclient_title,9);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param successTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 请求的id
     */

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param successTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 请求的id
     */

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param tags 当前应用设置的所有tag。
     * @param requestId 请求的id
     */

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示解绑定成功
     * @param requestId 请求的id
     */

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
        if (errorCode == 0) {
            Log.d(TAG, "解绑成功");
        }
    }
}
