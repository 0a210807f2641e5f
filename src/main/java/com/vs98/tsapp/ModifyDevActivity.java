/*
 * Adds or edits a device's ID, name, user and password. The form is pre-filled from up to three
 * intent sources and then saved to the local database. setupViews applies them in order: a scanned
 * ID in extra "0" (extra "2" picks the default password), then an existing device looked up by the
 * "devID" extra, then code parts in extra "1". Each later source overwrites the fields an earlier
 * one set. saveDevice validates the input, looks the device up by ID, creates or updates the
 * DevItem, registers it with NetDevManager and persists it. A new device also turns push back on
 * if it was off and updates the push tag for its ID.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PasswdEditText;


public class ModifyDevActivity extends BaseAddActivity {

	private static final String TAG = ModifyDevActivity.class.getSimpleName();

	/**
	 * click = true marks the two views whose taps arrive in onClick.
	 */
	@ViewInject(viewId = R.id.tv_left_title, click = true)
	TextView leftTitle;
	@ViewInject(viewId = R.id.tv_title1)
	TextView title;
	@ViewInject(viewId = R.id.iv_confirm, click = true)
	ImageView confirmButton;
	@ViewInject(viewId = R.id.edt_ID)
	EditText devIdInput;
	@ViewInject(viewId = R.id.equipment_name)
	EditText devNameInput;
	@ViewInject(viewId = R.id.edite_user_name)
	EditText userNameInput;
	@ViewInject(viewId = R.id.edite_password)
	PasswdEditText passwordInput;

	private DevItem dev = null;
	/**
	 * Parts from extra "1"; when non-null, the screen was opened to add a device from them.
	 */
	private String[] codeParts = null;
	/**
	 * Scanned ID from extra "0"; together with codeParts it decides whether an unchanged existing
	 * device is reported as already added.
	 */
	private String scanId;
	private String scanLast;

	@Override
	public void setupViews() {
		titleBar.setVisibility(View.GONE);
		title.setText(R.string.modify_dev);
		confirmButton.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
		Drawable drawableBack = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth()/4, drawableBack.getIntrinsicHeight()/4);
		leftTitle.setCompoundDrawables(drawableBack, null, null, null);
		scanId = getIntent().getStringExtra("0");
		scanLast = getIntent().getStringExtra("2");
		if (scanId != null && !scanId.isEmpty()) {
			title.setText(R.string.add_dev);
			devIdInput.setText(scanId);
			// Default password is "admin" when extra "2" is missing or empty, or starts with "ts-"
			// or "0"; otherwise it is "123456". For example, "ts-01" gives admin and "A1" gives
			// 123456.
			if (scanLast == null || scanLast.isEmpty() || scanLast.startsWith("ts-") || scanLast.startsWith("0")) {
				passwordInput.setText("admin");
			}else {
				passwordInput.setText("123456");
			}
			userNameInput.setText("admin");
		}
		String devId = getIntent().getStringExtra("devID");
		// A stored device overrides the scanned values with its saved fields and restores the
		// modify title.
		dev = NetDevManager.getInstance().findNode(devId);
		if (dev != null) {
			title.setText(R.string.modify_dev);
			devIdInput.setText(dev.getDevID());
			devNameInput.setText(dev.getDevName());
			userNameInput.setText(dev.getUser());
			passwordInput.setText(dev.getPass());
		}
		codeParts = getIntent().getStringArrayExtra("1");
		if (codeParts != null) {
			title.setText(R.string.add_dev);
			// One part is just the ID, with admin/123456 as credentials. Four parts are user,
			// password, ID and name. Any other count uses parts 0 to 2 as user, password and ID
			// and reuses the ID as the name, so that branch needs at least three parts.
			if (codeParts.length == 1) {
				devIdInput.setText(codeParts[0]);
				userNameInput.setText("admin");
				passwordInput.setText("123456");
			} else if (codeParts.length == 4) {
				devIdInput.setText(codeParts[2]);
				devNameInput.setText(codeParts[3]);
				userNameInput.setText(codeParts[0]);
				passwordInput.setText(codeParts[1]);
			} else {
				devIdInput.setText(codeParts[2]);
				devNameInput.setText(codeParts[2]);
				userNameInput.setText(codeParts[0]);
				passwordInput.setText(codeParts[1]);
			}
		}
	}

	@Override
	public void initData() {
		String devName = devNameInput.getText().toString().trim();
		if (devName != null || !devName.isEmpty()) {
			// Puts the cursor after the pre-filled name.
			devNameInput.setSelection(devName.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_confirm:
			saveDevice();
			break;
		case R.id.tv_left_title:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void saveDevice() {
		String password = passwordInput.getText().toString().trim();
		String userName = userNameInput.getText().toString().trim();
		String devName = devNameInput.getText().toString().trim();
		// An empty user or password stops here with a toast; the device ID and name are not
		// checked.
		if (password.equals("") || userName.equals("")) {
			ToastUtils.showLongToastSafe(R.string.no_null);
		} else {
			// A weak password only warns. A password shorter than 5 characters then returns
			// without saving or any further message.
			if (FormatUtils.isWeakPassword(password)) {
				ToastUtils.showLongToastSafe(R.string.main_passWeak);
			}
			if (password.length() < 5) {
				return;
			}
			DevItem devItem = null;
			org.xutils.DbManager db = DBHelper.getInstance(this);
			String devid = devIdInput.getText().toString();
			try {
				// The lookup uses the untrimmed ID text. A query failure leaves devItem null, so
				// the save takes the new-device path.
				devItem = db.selector(DevItem.class).where("devID", "=", devid).findFirst();
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
			}
			if (devItem == null) {
				// For a new device, an empty name falls back to the ID: ID "ABC123" with no name
				// is saved with the name "ABC123".
				devItem = new DevItem();
				devItem.setDevID(devid);
				devItem.setDevName(devName.equals("") ? devid : devName);
				devItem.setUser(userName);
				devItem.setPass(password);
				if (InputeUriActivity.instance != null) {
					InputeUriActivity.instance.finish();
				}
				ToastUtils.showLongToastSafe(R.string.add_addSuccess);
				// If push had been turned off, adding a device resumes JPush and stores the flag
				// as on again.
				boolean openPush = SetsSp.getInstance(this).getBoolean("baidu_push_enable", true);// 默认打开推送
				if (!openPush) {
					JPushInterface.resumePush(this);
					SetsSp.getInstance(this).putBoolean("baidu_push_enable", true);
				}
				MyAppLication.getInstance().updateTagAlias(true, devid);
			} else {
				// When every field is unchanged, a plain edit only shows a toast and still saves
				// below. From a scan or code, the device is reported as already present and
				// nothing is saved.
				if (devItem.getDevID().equals(devid) && devItem.getDevName().equals(devName)
						&& devItem.getPass().equals(password) && devItem.getUser().equals(userName)) {
					if ((codeParts == null || codeParts.length <= 0) && (scanId == null || scanId.isEmpty())) {
						ToastUtils.showLongToastSafe(R.string.no_updelete);
					} else {
						ToastUtils.showLongToastSafe(R.string.wifi_contain);
						return;
					}

				} else {
					devItem.setDevName(devName.equals("") ? devid : devName);
					devItem.setUser(userName);
					devItem.setPass(password);
					if (InputeUriActivity.instance != null) {
						InputeUriActivity.instance.finish();
					}
					ToastUtils.showLongToastSafe(R.string.add_changSuccess);
				}

			}
			// A zero time marks a device that was never stamped; the first save records the
			// current time and later saves keep it.
			if (devItem.getTime() == 0)
				devItem.setTime(System.currentTimeMillis());

			// The device is registered with the manager before the database write, so registration
			// stands even if saveOrUpdate fails.
			NetDevManager.getInstance().registerDevice(devItem);
			Log.e(TAG, "editData: " + devItem.toString());
			try {
				db.saveOrUpdate(devItem);
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
			}
			finish();

			// When opened without a "devID" extra, as in an add flow, finishAll is also called
			// through the base class; an edit only finishes.
			if (getIntent().getStringExtra("devID") == null) {
				finishAll();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onTitleClick(int id) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_modify_dev;
	}

}
