/*
 * Builds and shows a two-button question dialog in one call and returns it, so the caller can
 * dismiss it later.
 */
package com.vs98.tsapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** A question with a title, a message and two buttons, all from string resources. */
    public static AlertDialog showDialogRes(Context context, int titleRes, int msgRes,
                                            int positiveRes, DialogInterface.OnClickListener positive,
                                            int negativeRes, DialogInterface.OnClickListener negative,
                                            DialogInterface.OnCancelListener cancel) {
        // Any of the three listeners may be null; that button then only closes the dialog, as each
        // button closes it after its listener runs.
        return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
                .setPositiveButton(positiveRes, positive).setNegativeButton(negativeRes, negative)
                .setOnCancelListener(cancel).show();
    }
}
