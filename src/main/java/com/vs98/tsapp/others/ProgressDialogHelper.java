/*
 * Shows a status dialog with one line of text that the user cannot close and that hides itself
 * after a delay. showFor shows the dialog and schedules message 1 on the handler; when that
 * arrives, handleMessage calls dismiss, which hides the dialog and drops any timer still pending.
 * The showMessage and setMessage variants set the text, some also showing the dialog with a
 * timeout (2000 ms by default). The context must be an Activity, because dismiss casts it to one.
 */
package com.vs98.tsapp.others;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vs98.tsapp.R;

public class ProgressDialogHelper {

private AlertDialog.Builder builder;
private AlertDialog dialog;
private Context context;
private TextView stateText;

public ProgressDialogHelper(Context context) {
    this.context = context;
    Looper.getMainLooper();
    builder = new AlertDialog.Builder(context,R.style.dialog);

    View myView = LayoutInflater.from(context).inflate(R.layout.rogressbar_layout,null, true);

    stateText = (TextView) myView.findViewById(R.id.stateInfo);
    // Not cancelable and not closed by outside touches, so only the timer or a dismiss call hides
    // it.
    builder.setCancelable(false);
    builder.setView(myView);

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
}

/**
 * A Handler built with no looper binds to the thread creating this helper, which therefore needs a
 * looper; the timer runs there.
 */
private Handler handler = new Handler() {
    @SuppressLint("HandlerLeak")
    @Override
    public void handleMessage(Message msg) {
        // Only message 1 closes the dialog, and only while it is still showing.
        if (msg.what == 1 && dialog.isShowing()) {
            dismiss();
        }
        super.handleMessage(msg);
    }
};

// 消息提示 延时多少毫秒
public void showFor(int delayMillis) {
    if(dialog == null){
        dialog = builder.show();
    }

    if (!dialog.isShowing())
        dialog.show();
    // A timer from an earlier call is replaced by this one, as dismiss() removes every pending
    // message 1.
    handler.removeMessages(1);
    // For example, showFor(3000) then showFor(1000) half a second later closes the dialog 1000 ms
    // after the second call.
    handler.sendEmptyMessageDelayed(1, delayMillis);
}

public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
        // A finishing or destroyed Activity keeps its dialog untouched, but the pending timer is
        // still cancelled below.
        if (isActivityAlive(context)) {
            dialog.dismiss();
        }
    }

    handler.removeMessages(1);
}

/**
 * 判断Activity是否Destroy
 */
private boolean isActivityAlive(Context context) {
    // Throws ClassCastException if the helper was built with a non-Activity context.
    Activity activity = (Activity) context;
    return !activity.isDestroyed() && !activity.isFinishing();
}

public void showMessage(int resid) {
    showFor(2000);
    stateText.setText(context.getResources().getString(resid));
}

/**
 * Only changes the text; it neither shows the dialog nor restarts its timer.
 */
public void setMessage(CharSequence charSequence) {
    stateText.setText(charSequence);
}

public void showMessage(int resid, int timeoutMS) {
    showFor(timeoutMS);
    stateText.setText(context.getResources().getString(resid));
}

public void setMessage(CharSequence charSequence, int timeoutMS) {
    showFor(timeoutMS);
    stateText.setText(charSequence);
}

@SuppressLint("HandlerLeak")
public void showMessage2(int resid) {
    showMessage(resid);
}

}
