/*
 * Changes a device's login password over its command channel and stores the new credentials
 * locally once the device confirms. On confirm, the new password and its repeat are validated,
 * then packed with the user and old password into a request sent as command 818. registerCallbacks
 * makes this activity the manager's message listener, which is how reply 819 reaches onMessage. A
 * zero result writes the user and the password field's current text into the matching DevItem row,
 * then passes the device to saveDevice and manager.removeDevice.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.InputValidator;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct;

public class PasswdManagerActivity extends BaseSettingActivity implements View.OnClickListener {

	private TextView leftTitle;
	private EditText userNameInput,passwordInput,passwordRepeatInput;
	private TextView weakPwdInfo;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void initView() {
		leftTitle = (TextView) findViewById(R.id.tv_left_title);
		leftTitle.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_pwd_set);
		userNameInput = (EditText) findViewById(R.id.user_name);
		passwordInput = (EditText) findViewById(R.id.password);
		weakPwdInfo = (TextView) findViewById(R.id.weak_pwd_info);
		passwordRepeatInput = (EditText) findViewById(R.id.password_repeat);
		findViewById(R.id.iv_right_title).setOnClickListener(this);
		userNameInput.setText(getUserName());
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordRepeatInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Drawable drawableBack = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth()/4, drawableBack.getIntrinsicHeight()/4);
		leftTitle.setCompoundDrawables(drawableBack, null, null, null);
	}

	@Override
	void setContentLayout() {
		setContentView(R.layout.activity_passwdmanager);
	}

	@Override
	public void registerCallbacks() {
		// Setting the listener here routes the device's replies into onMessage; the onReady called
		// next is empty in this class.
		findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
		manager.setMessageListener(this);
		onReady();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_right_title:
				CppStruct.SMsgAVIoctrlSetPasswdReq req = new CppStruct.SMsgAVIoctrlSetPasswdReq();
				String user = getUserName();
				String oldPwd = getPassword();
				String newPwd = passwordInput.getText().toString().trim();
				String confirm = passwordRepeatInput.getText().toString().trim();
				// Checks run in order and stop at the first failure: any empty value, a mismatched
				// repeat, then a length under 5. For example, "abcd"/"abcd" passes the first two
				// checks and fails on length. The user comes from getUserName, not from the
				// editable user field.
				if (!InputValidator.isNotEmpty(user, newPwd, confirm)) {
					ToastUtils.showLongToastSafe(R.string.no_null);
				} else if (!newPwd.equals(confirm)) {
					ToastUtils.showLongToastSafe(R.string.different);
				} else if (newPwd.length() < 5 || confirm.length() < 5) {
					ToastUtils.showLongToastSafe(R.string.main_passWeak);
				} else {
					// The new password, old password and user fill the request's fields before it
					// is turned into the buffer sent as command 818.
					CppStruct.string2Bytes(req.newpasswd, newPwd);
					CppStruct.string2Bytes(req.oldpasswd, oldPwd);
					CppStruct.string2Bytes(req.user, user);
					// 818: set password request
					sendCommand(818, CppStruct.toBuffer(req));
					exitAfterDelay();
				}
				break;
			case R.id.tv_left_title:
				onBackPressed();
				break;
			default:
				break;
		}

	}

	@Override
	public void onMessage(String did, int type, byte[] data) {
		// 819: set password response
		if (type == 819) {
			CppStruct.SMsgAVIoctrlSetPasswdResp resp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlSetPasswdResp.class);
			// A non-zero result ends handling silently: no toast is shown and the stored
			// credentials stay unchanged.
			if (resp.result != 0) {
				return;
			}
			ToastUtils.showShortToast(R.string.pwd_successfully);
			DevItem dev = null;
			try {
				org.xutils.DbManager db = DBHelper.getInstance(this);
				// The row is matched by the reply's device ID; if there is no row, only the
				// success toast is shown.
				dev = db.selector(DevItem.class).where("devID", "=", did).findFirst();
				if (dev != null) {
					// The user is the one the request was sent with; the password is read from its
					// field when the reply arrives.
					dev.setUser(getUserName());
					dev.setPass(passwordInput.getText().toString().trim());
					db.saveOrUpdate(dev);
					saveDevice(dev);
					manager.removeDevice(device);
				}
			} catch (org.xutils.ex.DbException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	@Override
	protected void onReady() {
	}
}
