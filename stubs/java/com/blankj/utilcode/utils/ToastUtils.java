/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017): ToastUtils. The ...Safe forms may be called from
   any thread (they post to the main thread); a new toast replaces the one showing. */
package com.blankj.utilcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showShortToastSafe(final CharSequence text) {
        post(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToastSafe(int resId) {
        post(Utils.getContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToastSafe(int resId, Object... args) {
        post(String.format(Utils.getContext().getString(resId), args), Toast.LENGTH_SHORT);
    }

    public static void showLongToastSafe(int resId) {
        post(Utils.getContext().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showShortToast(int resId) {
        show(Utils.getContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void post(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(text, duration);
            }
        });
    }

    private static void show(CharSequence text, int duration) {
        cancelToast();
        toast = Toast.makeText(Utils.getContext(), text, duration);
        toast.show();
    }
}
