/*
 * Lists the Wi-Fi access points a device reports and sends the device credentials for the one the
 * user picks. registerCallbacks sets this activity as message listener, requests the list with
 * command 832 and shows a scan dialog. The 833 reply is decoded, stripped of blank SSIDs, sorted
 * by signal and handed to WifiApAdapter. Tapping an access point opens a password dialog;
 * submitting it sends 834 and starts a countdown in the handler, which then returns to
 * MainActivity with CLEAR_TOP. Pull-to-refresh sends 832 again.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.struct.ByteWriters;
import com.vs98.struct.StructReader;
import com.vs98.tsapp.adapter.WifiApAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.ProgressDialogHelper;
import com.vs98.tsapp.util.LineDecoration;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//wifi 列表的配置
public class WifiConfActivity
	extends BaseSettingActivity
	implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView wifiList;

	private WifiApAdapter wifiAdapter;
	private TextView leftTitle;
	private ArrayList<CppStruct.SWifiAp> wifiAps;
	private ProgressDialogHelper waitDialog;
	private ProgressDialogHelper scanDialog;
	/**
	 * Decremented once per message 3 and never reset, so it counts down from 10 only once per
	 * activity instance.
	 */
	private int countdown = 10;

	/**
	 * Message 3 decrements the countdown, updates the wait text and posts 1. Message 1 either
	 * navigates or schedules 3 one second later. Trace: the first 3 shows 9; each later second
	 * shows one less, until countdown reaches -1 about ten seconds in and message 1 starts
	 * MainActivity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					// This runs on the main looper after the submit click handler returns, and by
					// then that handler has created waitDialog.
					waitDialog.setMessage(String.format(getString(R.string.wait_wifi_conf_set), --countdown));
					handler.sendEmptyMessage(1);
					break;
				case 1:
					if (countdown < 0) {
						Intent intent = new Intent();
						intent.setClass(WifiConfActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						handler.sendEmptyMessageDelayed(3, 1000);
					}
			}
		}
	};


	@Override
	void initView() {
		((TextView) findViewById(R.id.tv_title1)).setText(R.string.set_wifiList);
		// INVISIBLE hides the right icon but keeps its space in the title layout.
		findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
		leftTitle = ((TextView) findViewById(R.id.tv_left_title));
		swipeRefresh = ((SwipeRefreshLayout) findViewById(R.id.wifi_swipe));
		swipeRefresh.setProgressViewOffset(true, 100, 200);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.black,
			android.R.color.holo_red_light,
			android.R.color.darker_gray);
		wifiList = ((RecyclerView) findViewById(R.id.wifi_confi_list_rec));
		leftTitle.setOnClickListener(this);
		Drawable headDrawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		headDrawable.setBounds(0, 0, headDrawable.getIntrinsicWidth() / 4, headDrawable.getIntrinsicHeight() / 4);
		leftTitle.setCompoundDrawables(headDrawable, null, null, null);
	}

	@Override
	void setContentLayout() {
		setContentView(R.layout.activity_wifi_conf_list);
	}

	@Override
	protected void onReady() {

	}

	@Override
	public void registerCallbacks() {
		manager.setMessageListener(this);
		super.requestCommand(832, null);
		//弹起对话框
		scanDialog = new ProgressDialogHelper(this);
		// The scan dialog is dismissed by the 833 reply and in onPause, onStop and onDestroy.
		scanDialog.showMessage(R.string.scan_ing, 5000);

		wifiAdapter = new WifiApAdapter(this);
		wifiAdapter.setOnWifiApClickListener(new WifiApAdapter.OnWifiApClickListener() {
			@Override
			public void onWifiApClick(View view, final CppStruct.SWifiAp wifiAp) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WifiConfActivity.this, R.style.dialog);
				// A fresh dialog view is inflated for each tap, so the fields never carry over
				// between access points.
				final View dialogView = LayoutInflater.from(WifiConfActivity.this).inflate(R.layout.wifi_conf_dialog_item, null, false);
				final Button submitButton = ((Button) dialogView.findViewById(R.id.submitWifi));
				final EditText ssidEdit = ((EditText) dialogView.findViewById(R.id.edt_wifi_conf_ssid));
				final EditText pwdEdit = ((EditText) dialogView.findViewById(R.id.edite_wifi_conf_pwd));
				builder.setView(dialogView);
				final AlertDialog dialog = builder.create();
				ssidEdit.setText(wifiAp.getSsid());
				submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String wifiPwd = pwdEdit.getText().toString().trim();
						//发包

						if (wifiPwd == null || wifiPwd.isEmpty()) {
							ToastUtils.showLongToastSafe(R.string.no_null);
						} else {
							CppStruct.SMsgAVIoctrlSetWifiReq setWifiReq = new CppStruct.SMsgAVIoctrlSetWifiReq();
							// The encryption type, mode and raw SSID bytes come from the scanned
							// entry; only the password comes from the user. The copy assumes
							// setWifiReq.ssid is at least as long as wifiAp.ssid.
							setWifiReq.enctype = wifiAp.enctype;
							setWifiReq.mode = wifiAp.mode;
							System.arraycopy(wifiAp.ssid, 0, setWifiReq.ssid, 0, wifiAp.ssid.length);
							setWifiReq.setPassword(wifiPwd);
							// The countdown starts just before the request is sent, whether or not
							// the device replies.
							Message message = handler.obtainMessage();
							message.what = 3;
							handler.sendMessage(message);
							sendRequest(834, CppStruct.toBuffer(setWifiReq));
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (waitDialog == null) {
								waitDialog = new ProgressDialogHelper(WifiConfActivity.this);
							}
							// The 0 shown here is replaced when the first message 3 runs.
							waitDialog.setMessage(String.format(getString(R.string.wait_wifi_conf_set), 0), 10000);
						}
					}
				});
				dialog.show();
			}
		});
		wifiList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		wifiList.addItemDecoration(new LineDecoration(this, 3));
		wifiList.setAdapter(wifiAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scanDialog != null) {
			scanDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (scanDialog != null) {
			scanDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_left_title) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages stops a running countdown from opening MainActivity after this
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (scanDialog != null) {
			scanDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//回调消息处理
	@Override
	public void onMessage(String devId, int code, byte[] data) {
		switch (code) {
			case 833: {
				scanDialog.dismiss();
				// With no payload the list is left as it was.
				if (data == null) {
					return;
				}
				ByteArrayInputStream input = new ByteArrayInputStream(data, 0, data.length);
				// The buffer is read little-endian: first the response header, then `number`
				// access-point records read one after another from the same reader.
				StructReader reader = ByteWriters.newReader(input, ByteOrder.LITTLE_ENDIAN);

				CppStruct.SMsgAVIoctrlListWifiApResp msgAVIoctrlListWifiApResp = CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListWifiApResp.class);
				if (wifiAps == null) {
					wifiAps = new ArrayList<>();
				}
				wifiAps.clear();
				//根据个数去提取信息
				for (int i = 0; i < msgAVIoctrlListWifiApResp.number; i++) {
					CppStruct.SWifiAp wifiAp = CppStruct.readObj(reader, CppStruct.SWifiAp.class);
					// Null entries and entries with an empty SSID are skipped, but they have
					// already been read, so later records stay aligned.
					if (wifiAp != null && !wifiAp.getSsid().isEmpty()) {
						wifiAps.add(wifiAp);
					}
				}
				// Strongest signal first.
				Collections.sort(wifiAps, new SignalComparator());
				for (int i = 0; i < wifiAps.size(); i++) {
					Log.e("WifiConfActivity", "onCfgMsg: " + wifiAps.get(i).getSsid());
				}
				wifiAdapter.setWifiAps(wifiAps);
				wifiAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	//下来刷新
	@Override
	public void onRefresh() {
		super.requestCommand(832, null);
		// The spinner stops after two seconds whether or not the 833 reply has arrived.
		swipeRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showLongToastSafe(R.string.refresh);
				swipeRefresh.setRefreshing(false);
			}
		}, 2000);
	}

	/**
	 * Orders entries by descending signal, so signals 40, 80, 60 become 80, 60, 40. Equal signals
	 * compare as 0, and Collections.sort is stable, so they keep the order in which they were
	 * reported.
	 */
	class SignalComparator implements Comparator<CppStruct.SWifiAp> {
		@Override
		public int compare(CppStruct.SWifiAp wifiAp1, CppStruct.SWifiAp wifiAp2) {
			if (wifiAp1.signal == wifiAp2.signal) {
				return 0;
			}
			return wifiAp1.signal > wifiAp2.signal ? -1 : 1;
		}
	}
}
