/*
 * Screen titled connect_dev_info whose toConnectWiFi handler checks the SSID of the phone's
 * current Wi-Fi network. If the SSID contains "IPcam", it opens WifiListActivity with innerConf
 * set to true; otherwise it opens the system Wi-Fi settings.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

public class WifiConf extends TsclientBaseActivity
{

	@Override
	public void initViews()
	{
		super.setMiddleTitle(R.string.connect_dev_info);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wifi_conf;
	}

	@Override
	public void initData()
	{

	}

	@Override
	public void initListeners()
	{

	}

	public void toConnectWiFi(View view)
	{
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// Android returns a UTF-8 SSID wrapped in double quotes, which is why the check uses
		// contains rather than equals.
		String ssid = connectionInfo.getSSID();

		if (ssid.contains("IPcam"))
		{
			Intent intent = new Intent();
			intent.setClass(this, WifiListActivity.class);
			intent.putExtra("innerConf", true);
			startActivity(intent);
		}
		else
		{
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}
}
