// Stand-in for Baidu push's PushMessageReceiver (com.baidu.android.pushservice). The Baidu push service talks to the
// app's receiver (a subclass declared for these actions) with broadcasts, which onReceive turns into the callbacks:
//   ACTION_MESSAGE  extras "message_string", "extra_extra_custom_content"  -> onMessage
//   ACTION_NOTIFICATION_ARRIVED / ACTION_NOTIFICATION_CLICK
//                   extras "notification_title", "notification_content", "extra_extra_custom_content"
//                   -> onNotificationArrived / onNotificationClicked
//   ACTION_RECEIVE  extra "method" ("method_bind", "method_unbind", "method_set_tags", "method_del_tags",
//                   "method_listtags"), int "error_msg", "request_id"; bind adds "app_id", "user_id", "channel_id";
//                   set/del tags add String lists "success_tags", "fail_tags"; list tags adds "tags"
//                   -> onBind / onUnbind / onSetTags / onDelTags / onListTags
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra("extra_extra_custom_content");
        String title = intent.getStringExtra("notification_title");
        String content = intent.getStringExtra("notification_content");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), custom);
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, title, content, custom);
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, title, content, custom);
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int error = intent.getIntExtra("error_msg", 0);
            String requestId = intent.getStringExtra("request_id");
            if ("method_bind".equals(method)) {
                onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
            } else if ("method_unbind".equals(method)) {
                onUnbind(context, error, requestId);
            } else if ("method_set_tags".equals(method)) {
                onSetTags(context, error, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("method_del_tags".equals(method)) {
                onDelTags(context, error, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("method_listtags".equals(method)) {
                onListTags(context, error, intent.getStringArrayListExtra("tags"), requestId);
            }
        }
    }
}
