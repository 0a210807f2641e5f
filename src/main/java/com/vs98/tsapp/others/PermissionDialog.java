/*
 * Holds one shared prompt that asks the user to grant a permission. Its positive button opens this
 * app's page in the system settings. Its negative button either shows a toast or closes the
 * activity. buildDialog must run before show or dismiss do anything, and each build replaces the
 * previous dialog.
 */
package com.vs98.tsapp.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;

public class PermissionDialog {

	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	/**
	 * Created when the class loads; every caller shares this one dialog holder.
	 */
	public static PermissionDialog instance = new PermissionDialog();

	private PermissionDialog() {

	}

	public static PermissionDialog getInstance() {
		return instance;
	}

	/**
	 * Not cancelable, so only the two buttons close the dialog. The dialog keeps a reference to
	 * the given activity until the next build.
	 */
	public PermissionDialog buildDialog(final Activity activity,
			int msgResId, final int toastResId) {

		builder = new AlertDialog.Builder(activity);
		builder.setMessage(msgResId);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.set_permision,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						activity.startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A positive toastResId shows that message and leaves the activity open.
						// Zero or a negative value finishes the activity instead.
						if (toastResId > 0) {
							ToastUtils.showShortToast(toastResId);
						} else {
							activity.finish();
						}
					}
				});
		dialog = builder.create();
		return this;
	}

	public PermissionDialog show() {
		// Skipped while the dialog is already showing, so repeated calls do not stack it.
		if (dialog != null && !dialog.isShowing())
			dialog.show();
		return this;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}
