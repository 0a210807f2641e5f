/*
 * Lets the user pick a device time zone from a fixed table, then sends the phone's current GMT
 * time and the chosen offset to the device. onReady asks for the device's current zone with
 * command 928, and the 929 reply scrolls the list to that zone's row. Tapping the right title icon
 * builds the time request and sends it as 2070. The 2071 reply shows a success toast and exits
 * after a delay. The adapter holds the selection that both the 929 reply and buildTimeRequest rely
 * on.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.TimeZoneAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.Calendar;
import java.util.TimeZone;

public class TimenSettingActivity extends BaseSettingActivity
	implements View.OnClickListener {

	private TextView leftTitle;
	private ListView timeList;
	private TimeZoneAdapter adapter;

	@Override
	void initView() {
		// Each row pairs an offset value with the string resource that labels it, in ascending
		// order of offset. The adapter gets the whole table, and the first value of the selected
		// row is what buildTimeRequest sends as nGMTOffset.
		final int[][] timeZones = {
				{-720, R.string.f12},
				{-660, R.string.f11},
				{-600, R.string.f10},
				{-540, R.string.f9},
				{-480, R.string.f8},
				{-420, R.string.f7},
				{-360, R.string.f6},
				{-300, R.string.f5},
				{-240, R.string.f4},
				{-210, R.string.f33},
				{-180, R.string.f3},
				{-150, R.string.f23},
				{-120, R.string.f2},
				{-60, R.string.f1},
				{0, R.string.f0},
				{60, R.string.z1},
				{120, R.string.z2},
				{180, R.string.z3},
				{210, R.string.z33},
				{240, R.string.z4},
				{270, R.string.z43},
				{300, R.string.z5},
				{330, R.string.z55},
				{360, R.string.z6},
				{390, R.string.z63},
				{420, R.string.z7},
				{480, R.string.z8},
				{540, R.string.z9},
				{600, R.string.z10},
				{660, R.string.z11},
				{720, R.string.z12}
		};
		((TextView) findViewById(R.id.tv_title1)).setText(R.string.timeZoneSet_choice);
		leftTitle = (TextView) findViewById(R.id.tv_left_title);
		leftTitle.setOnClickListener(this);
		findViewById(R.id.iv_right_title).setOnClickListener(this);

		adapter = new TimeZoneAdapter(this, timeZones);
		timeList = (ListView) findViewById(R.id.lv_time);
		ImageView confirmIcon = (ImageView) findViewById(R.id.iv_confirm);
		confirmIcon.setBackgroundResource(0);
		confirmIcon.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
		timeList.setAdapter(adapter);

		Drawable headDrawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		// setCompoundDrawables draws the drawable at its own bounds, so these bounds set the drawn
		// size: a 96-pixel-wide chevron shows 24 pixels wide.
		headDrawable.setBounds(0, 0, headDrawable.getIntrinsicWidth() / 4, headDrawable.getIntrinsicHeight() / 4);
		leftTitle.setCompoundDrawables(headDrawable, null, null, null);
	}

	@Override
	void setContentLayout() {
		setContentView(R.layout.activity_time_zone);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_left_title:
				onBackPressed();
				break;
			case R.id.iv_right_title: {
				// The request struct is flattened by CppStruct.toBuffer. The device answers with
				// 2071, which onMessage handles.
				sendRequest(2070, CppStruct.toBuffer(buildTimeRequest()));
				break;
			}
		}
	}

	@Override
	protected void onReady() {
		requestCommand(928, null);
	}

	protected CppStruct.SMsgAVIoctrlSetDeviceTimeReq buildTimeRequest() {
		Calendar calendar = Calendar.getInstance();
		// The fields read below are GMT wall-clock values; the zone itself travels separately in
		// nGMTOffset.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		CppStruct.SMsgAVIoctrlSetDeviceTimeReq timeReq = new CppStruct.SMsgAVIoctrlSetDeviceTimeReq();
		timeReq.nIsSupportSync = 1;
		timeReq.year = (short) calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January is stored as 1.
		timeReq.month = (byte) (calendar.get(Calendar.MONTH) + 1);
		timeReq.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		timeReq.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		timeReq.minute = (byte) calendar.get(Calendar.MINUTE);
		timeReq.second = (byte) calendar.get(Calendar.SECOND);
		// Whatever row is selected in the adapter right now is sent, whether the user tapped it or
		// it came from the 929 reply.
		timeReq.nGMTOffset = adapter.getSelectedOffset();
		Log.i("TimenSettingActivity", "onSubmit: " + String.format("%d-%d-%d %d:%d:%d, tz:%d",
				timeReq.year, timeReq.month, timeReq.day, timeReq.hour, timeReq.minute, timeReq.second, timeReq.nGMTOffset));
		return timeReq;
	}

	@Override
	public void onMessage(String uid, int cfg, byte[] data) {
		switch (cfg) {
			case 2071:
				ToastUtils.showLongToastSafe(R.string.set_ok);
				exitAfterDelay();
				break;
			case 929: {
				CppStruct.SMsgAVIoctrlTimeZone zone = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlTimeZone.class);
				// positionOf maps the device's zone value to a row index, and the list scrolls
				// there. notifyDataSetInvalidated then rebuilds every visible row.
				timeList.setSelection(adapter.positionOf(zone.nTimeZone));
				adapter.notifyDataSetInvalidated();
			}
			break;
			default:
				// Any other code is only logged.
				Log.e("TimenSettingActivity", "onCfgMsg: 未知配置码 " + cfg);
				break;
		}
	}
}
