/*
 * Checks a server for a newer app version, downloads the APK to external storage and starts its
 * installer. checkServerVersion and downloadApk each run their network work on a new thread. Both
 * report back by sending numbered messages to a main-looper Handler, which turns them into
 * UpdateListener calls: 1 check done, 2 progress, 3 download error, 4 download complete, 5
 * cancelled. A check is reported once, either when the server answers or when the 5-second timeout
 * fires, whichever comes first. installApk expects the file that downloadApk wrote.
 */
package com.vs98.tsapp.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.vs98.tsapp.others.Sentinels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UpdateManager {
	public interface ReadyCallback {
		void onReady();
	}

	public interface UpdateListener {
		void onInit(UpdateManager updateManager, ReadyCallback callback);
		void onProgress(int percents);
		void onDownloadFinished(Boolean result, CharSequence message);
		void onCheckFinished(Boolean updateAvailable, CharSequence versionName);
		void onDownloadCancelled();
	}

	/**
	 * Pairs the numeric code compared for updates with its display name.
	 */
	class VersionInfo {
		public int versionCode;
		public String versionName;
	}
	
	private Context context = null;
	private UpdateListener listener = null;
	private Handler handler;
	private Runnable timeoutTask;
	private int downloadPercent = 0;
	/**
	 * Static, so it keeps the last URL parsed by any instance, and it is what downloadApk fetches.
	 */
	static public String apkUrl="";
	private String detailCn;
	private String detailEn;
	private VersionInfo localVersion = new VersionInfo();
	private VersionInfo serverVersion = new VersionInfo();
	private Boolean updateAvailable = false;
	private Boolean cancelled = false;
	/**
	 * Set once onCheckFinished has been delivered for the current check, so the later of the
	 * answer and the timeout is ignored.
	 */
	private Boolean checkReported = false;
	
	public UpdateManager(Context ctx, ReadyCallback cb, UpdateListener listener) {
		context = ctx;
		this.listener = listener;
		cancelled = false;
		// onInit runs before the local version is read and before the handler exists, so it must
		// not start a check or download synchronously.
		listener.onInit(this, cb);
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			localVersion.versionName = packageInfo.versionName;
			localVersion.versionCode = packageInfo.versionCode;
			Log.i("lh", packageInfo.versionCode+"");
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			// Fallback used when the package cannot be found; with code 1, almost any server code
			// counts as newer.
			localVersion.versionName = "1.0.000000";
			localVersion.versionCode = 1;
		}
		setupHandler();
	}

	public void setupHandler() {
		// The handler is bound to the main looper, so every listener callback runs on the UI
		// thread whichever worker sent the message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Removing the timeout stops it from posting a second message 1 after a real
					// answer.
					handler.removeCallbacks(timeoutTask);
					// Example: the timeout fires at 5 s and reports updateAvailable false. If the
					// server answers at 7 s, its message finds checkReported true and nothing more
					// is reported.
					if (!checkReported) {
						checkReported = true;
						listener.onCheckFinished(updateAvailable, serverVersion.versionName);
					}
					break;
				case 2:
					listener.onProgress(downloadPercent);
					break;
				case 3:
					listener.onDownloadFinished(false, msg.obj.toString());
					break;
				case 4:
					listener.onDownloadFinished(true, "");
					break;
				case 5:
					listener.onDownloadCancelled();
					break;
				}
			}
		};
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				Log.e("UpdateManager", "5秒超时");
				handler.sendEmptyMessage(1);
			}
		};
	}
	
	public Context getContext() {
		return context;
	}
	/**
	 * Any language other than "zh" gets the English text. Both texts are null until a check
	 * succeeds and empty after a malformed reply.
	 */
	public String getDetail(String language){
		if(language.equals("zh")){
		return detailCn;
		}else{
		return detailEn;
		}
	}

	private String getStorageDir() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}

	public void checkServerVersion() {
		// Both flags are reset so that each call yields exactly one report.
		updateAvailable = false;	
		checkReported = false;
		Thread t = new Thread() {
			@Override
			public void run() {
				Log.i("UpdateManager", ">>>>>>>getServerVerCode() ");
				try {
					String data = HttpHelper.fetchText("https://api.vendor.example:8080/app/appup/icute", "UTF-8");
					Log.i("UpdateManager", "version: "+data);
					JSONObject json = new JSONObject(data);
					if (json.length() > 0) {
						try {
							// A missing key or a non-numeric verCode throws here and resets the
							// server fields, leaving updateAvailable false.
							serverVersion.versionCode = Integer.parseInt(json.getString("verCode"));
							serverVersion.versionName = json.getString("verName");
							apkUrl = json.getString("url");
							detailCn = json.getString("detail-cn");
							detailEn = json.getString("detail-en");
							Log.i("UpdateManager",
									String.format("getServerVerCode(): verCode:[%d], verName:[%s], URL:[%s]",
									serverVersion.versionCode, serverVersion.versionName, apkUrl));
							Sentinels.SERVER_VERSION_CODE=serverVersion.versionCode;
							Sentinels.LOCAL_VERSION_CODE=localVersion.versionCode;
							//先判断本地VersionCode和serverVersionCode的关系，升高仅当serverVersionCode大于localVersionCode时
							if(serverVersion.versionCode>localVersion.versionCode){
								updateAvailable = true;
								Log.i("lh", serverVersion.versionCode+""+localVersion.versionCode);
							}
						}
						catch (Exception e) {
							serverVersion.versionCode = -1;
							serverVersion.versionName = "";
							apkUrl = "";
							detailCn = "";
							detailEn = "";
						}
					}
				}
				catch (Exception e) {
					Log.e("UpdateManager", e.toString());
				}
				// Sent whether or not parsing succeeded, so a failed check is still reported, with
				// updateAvailable false.
				handler.sendEmptyMessage(1);
			}
		};
		t.start();
		handler.postDelayed(timeoutTask, 5000);
	}
	
	public void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(getStorageDir(), "vscloud_update.apk"));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		else {
			uri = Uri.fromFile(new File(getStorageDir(), "vscloud_update.apk"));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void downloadApk() {
		cancelled = false;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream ins = conn.getInputStream();
					File file = new File(getStorageDir(), "vscloud_update.apk");
					// Any older copy is deleted first, so the new download starts from an empty
					// file.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					int numRead;
					byte[] buf = new byte[512];
					int count = 0;
					do {
						numRead = ins.read(buf);
						count += numRead;
						// Example: after 2048 of 8192 bytes the percent is 25; every 512-byte read
						// posts a progress message.
						downloadPercent = (int)(((float)count / length) * 100);
						handler.sendMessage(handler.obtainMessage(2));
						// A read of zero or less marks the end of the stream and reports success.
						if (numRead <= 0) {
							handler.sendEmptyMessage(4);
							break;
						}
						fos.write(buf, 0, numRead);
					} while (!cancelled);
					if (cancelled) {
						handler.sendEmptyMessage(5);
					}
					fos.close();
					ins.close();
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
					// Errors arrive as message 3, with the exception text passed on to the
					// listener.
					handler.sendMessage(handler.obtainMessage(3, e.getMessage()));
				}
				catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, e.getMessage()));
				}
			}
		};
		t.start();
	}

	public void cancelDownload() {
		// Only sets the flag; the download thread notices it between reads and then sends message
		// 5.
		cancelled = true;
	}

}
