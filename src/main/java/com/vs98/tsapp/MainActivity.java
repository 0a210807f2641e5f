/*
 * Hosts the app's main screen: a navigation drawer holding a menu fragment, a content area
 * switched between tagged fragments, and a title bar whose add button opens a popup of ways to add
 * a camera. On creation it requests the listed runtime permissions, prepares media folders and the
 * device list, sets up push delivery by locale, and starts a 4-second LAN search whose result
 * reaches the handler. One shared dialog serves both newly found LAN devices and device alerts
 * from push callbacks, local broadcasts and launch intents, and hasNewDevices tells its yes button
 * which case is showing. Scanned or linked QR data is parsed and routed either to adding a device
 * or to opening its view. The network listener is registered in onResume and released in onPause;
 * the local broadcast receiver lives from onCreate to onDestroy.
 */
package com.vs98.tsapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.Gson;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.fragment.MenuFragment;
import com.vs98.tsapp.fragment.OneFragment;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.PushManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PermissionDialog;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.server.NotificationUtils;
import com.vs98.tsapp.server.TagAliasOperatorHelper;
import com.vs98.tsapp.state.DeviceSession;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.AudioHelper;
import com.vs98.tsapp.util.DevDatabase;
import com.vs98.tsapp.util.PermissionUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.StatusBarUtils;
import com.vs98.tsapp.widget.PullRightLayout;
import com.vs98.vscore.NetUtils;
import com.zxing.android.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xutils.ex.DbException;

public class MainActivity extends ActionBarActivity implements OnClickListener, MenuFragment.MenuSelectListener, NotificationUtils.PushMsgCB {

	/**
	 * Runtime permissions checked as a group in onCreate and onResume and requested with request
	 * code 0, which onRequestPermissionsResult matches.
	 */
	public static String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.READ_PHONE_STATE
	};

	private View rightTitleView;
	private TextView titleView;
	private LinearLayout leftTitleLayout;
	private LinearLayout rightTitleAddLayout;
	private DrawerLayout drawerLayout;
	protected String currentFragmentTag;
	private HashMap<String, Fragment> fragmentMap;
	private Dialog alertDialog;
	private TextView alertTitleView;
	private TextView alertMessageView;
	private TextView noButton;
	private TextView yesButton;
	/**
	 * Device targeted by the dialog's yes button and by scan routing; a failed database lookup
	 * leaves the earlier value in place.
	 */
	private DevItem selectedDevice = null;
	/**
	 * Cleared at the end of onCreate, so the permission check in onResume runs only after onCreate
	 * has finished.
	 */
	private boolean firstRun = true;
	/**
	 * Set once any requested permission is denied; afterwards an explanatory dialog is shown
	 * instead of asking again.
	 */
	private boolean permissionDenied = false;
	/**
	 * Only onRequestPermissionsResult stores initDeviceData's result here.
	 */
	private boolean initDone = false;
	/**
	 * Non-null once legacy devices have been imported, so the import runs at most once per
	 * activity instance.
	 */
	private DevDatabase dbSchema;
	private Thread searchThread;
	private static final int MSG_SEARCH_DONE = 3;
	/**
	 * Receives the MSG_SEARCH_DONE message that startLanSearch schedules for when its search
	 * window ends.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty result list does nothing; with at least one device the search is stopped
			// and the shared dialog is relabelled as a new-device prompt.
			if (msg.what == MSG_SEARCH_DONE) {
				if (foundDevices.size() > 0) {
					// Tells the dialog buttons that this showing is about found LAN devices, not a
					// device alert.
					hasNewDevices = true;
					NetUtils.lanSearchStop();
					alertTitleView.setText(R.string.local_playback_list_hint);
					alertMessageView.setText(R.string.main_searchNewDevice);
					yesButton.setText(R.string.main_addNow);
					if (null != alertDialog) {
						if (!alertDialog.isShowing())
							alertDialog.show();
					}
				}
			}
		}
	};
	/**
	 * Starts at 0, so the first back press always falls outside the 2000 ms window.
	 */
	private long lastBackPressTime;
	private PopupWindow addPopupWindow;
	/**
	 * Last handled scan payload, used to skip the same data when it arrives twice; onNewIntent and
	 * onDestroy reset it.
	 */
	private String lastScanData = "";
	/**
	 * Filled by the search callback and read by the handler 4000 ms after the search starts;
	 * cleared at each new search.
	 */
	private List<SearchDevList> foundDevices = new ArrayList<SearchDevList>();
	private boolean hasNewDevices;
	/**
	 * Snapshot of stored devices taken when a search starts, so isDeviceSaved can skip devices
	 * already added.
	 */
	private List<DevItem> savedDevices;
	private MessageReceiver messageReceiver;
	private NetworkBroadcastReceiverHelper networkHelper;
	/**
	 * Set when the user declines the new-device prompt; while true, neither onCreate nor a Wi-Fi
	 * reconnect starts another search.
	 */
	private boolean searchDismissed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated below.
		setTheme(R.style.MyTheme);
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.app_main_bg);
		setContentView(R.layout.activity_main);
		AudioHelper.switchAudioMode(this, true);
		if (firstRun) {
			// Without every permission, device data and push setup are skipped here and resumed
			// from onRequestPermissionsResult.
			if (!PermissionUtils.hasPermissions(this, permissions)) {
				if (permissionDenied) {
					PermissionDialog.getInstance().buildDialog(this, R.string.allow_sd_hint, 0).show();
				} else {
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			} else {
				if (!initDone) {
					initDeviceData();
					// Chinese-language devices use JPush; all others go through DeviceSession, and
					// PushManager.init runs in both cases.
					if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
						JPushInterface.setDebugMode(true);
						JPushInterface.init(this);
					} else {
						// When DeviceSession reports its service unavailable, prepare is called;
						// otherwise a non-empty token is handed to PushManager before the client
						// registers.
						if (!DeviceSession.getInstance().isPlayServicesAvailable(this, this)) {
							DeviceSession.getInstance().prepare(this, this);
						} else {
							DeviceSession.getInstance().setAutoInitEnabled(true);
							String token = "";
							try {
								token = DeviceSession.getInstance().getToken();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (null != token && !token.isEmpty()) {
								PushManager.AndroidPushProvider.setToken(token);
								PushManager.getInstance().registerClient();
							}
						}

					}
					PushManager.getInstance().init(this);
				}
			}
		}
		initViews();
		initMenuFragment();
		// fragmentMap must exist before addFragment and switchFragment, which read it to create a
		// fragment on first display.
		fragmentMap = new HashMap<String, Fragment>();
		addFragment("tagfragment_one", OneFragment.newInstance());
		if (!TextUtils.isEmpty(currentFragmentTag)) {
			switchFragment(currentFragmentTag);
		} else {
			switchFragment("tagfragment_one");
		}
		if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
			try {
				AppUtils.checkUpdate(this, null, false);
			} catch (Exception e) {
			}
		}
		// The dialog is built before the receiver and search start, since both paths write to its
		// views and show it.
		initAlertDialog();
		registerMessageReceiver();
		firstRun = false;
		if (!searchDismissed)
			startLanSearch();
		custom_content msg = null;
		Dev dev = null;

		if (null != getIntent().getExtras()) {
			// Each extra is tried as a custom_content. A failed cast keeps the previous value,
			// while a null extra casts and clears it, so msg ends up holding the value of the last
			// key that cast.
			for (String key : getIntent().getExtras().keySet()) {
				try {
					msg = (custom_content) getIntent().getExtras().get(key);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				Log.e("MainActivity", "Key: " + key + " Value: " + getIntent().getExtras().get(key));

			}
		}
		// A launch carrying a push payload opens the device view at once with the payload's uid as
		// devID.
		if (null != msg) {
			Intent intent = new Intent();
			intent.setClass(this, MainYuvShowUI.class);
			Bundle bd = new Bundle();
			bd.putSerializable("devID", msg.getUid());
			intent.putExtras(bd);
			startActivity(intent);
		}

		dev = getIntent().getParcelableExtra("msgbean");

		if (dev != null) {
			final Intent intent = new Intent();

			intent.setClass(this, MainYuvShowUI.class);

			Bundle bd = new Bundle();
			bd.putSerializable("devID", dev.getUuid());
			intent.putExtras(bd);
			// Posted on a view's queue, so the device view starts 100 ms later, after onCreate has
			// returned.
			rightTitleView.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			}, 100);

		}
		// Handles any QR link the activity was launched with; registerPushAliases then passes the
		// stored device IDs to the tag helper.
		handleScanData(getIntent());
		registerPushAliases();
	}

	/**
	 * Gathers every stored devID into a set, so duplicate IDs collapse; an empty or unreadable
	 * table still passes an empty set to checkIfNeedRetryAdd.
	 */
	private void registerPushAliases() {
		List<DevItem> list = new ArrayList<>();
		try {
			list = DBHelper.getInstance(this).findAll(DevItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Set<String> tagSet = new HashSet<>();
		if (null != list && list.size() > 0) {
			for (DevItem item : list) {
				tagSet.add(item.getDevID());
			}
		}
		TagAliasOperatorHelper.getInstance().checkIfNeedRetryAdd(this, tagSet);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		custom_content msg = null;
		Dev dev = null;
		if (null != intent.getExtras()) {
			for (String key : intent.getExtras().keySet()) {
				try {
					msg = (custom_content) intent.getExtras().get(key);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
		if (null != msg) {
			showDeviceAlert(msg.getUid());
		}

		if (null != intent.getExtras()) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				Log.d("MainActivity", "Key: " + key + " Value: " + value);
				if (key.equals("dev")) {
					Gson gson = new Gson();
					// Only the "dev" extra is read as JSON text and parsed with Gson into a Dev.
					dev = gson.fromJson((String) value, Dev.class);
					if (null != dev) {
						showDeviceAlert(dev.getUuid());
					}
				}
			}
		}
		dev = intent.getParcelableExtra("msgbean");
		if (dev != null) {
			showDeviceAlert(dev.getUuid());
		}
		// Clearing the last scan lets a repeated link in a new intent be handled again.
		lastScanData = "";
		handleScanData(intent);
	}

	private void registerNetworkReceiver() {
		// Only a Wi-Fi connection acts: it restarts the LAN search unless the user has dismissed
		// the prompt.
		networkHelper = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
			@Override
			public void onMobConnected() {

			}

			@Override
			public void onWiFiConnected() {
				if (!searchDismissed)
					startLanSearch();
			}

			@Override
			public void onDisConnected() {

			}

			@Override
			public void onConnected() {

			}
		});
		networkHelper.register();
	}

	/**
	 * A null or empty uuid is ignored. The dialog is filled only when it is not already showing,
	 * so an open prompt is never overwritten. If no stored device matches, the title and message
	 * keep their earlier text.
	 */
	private void showDeviceAlert(String uuid) {
		if (null == uuid || uuid.length() == 0) {
			return;
		}
		// Resetting the flag makes the yes button open the device view instead of the search list.
		hasNewDevices = false;
		yesButton.setText(R.string.checkout);
		if (null != alertDialog && !alertDialog.isShowing()) {
			org.xutils.DbManager db = DBHelper.getInstance(this);
			try {
				selectedDevice = db.selector(DevItem.class).where("devID", "=", uuid).findFirst();
			} catch (DbException e) {
			}
			if (null != selectedDevice) {
				alertMessageView.setText(getResources().getString(R.string.msg_center_happen));
				alertTitleView.setText(selectedDevice.getDevName());
			}
			alertDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ToastUtils.cancelToast();
		if (null != networkHelper) {
			networkHelper.unregister();
			networkHelper = null;
		}
		if (null != alertDialog) {
			if (alertDialog.isShowing())
				alertDialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so the listener exists only while the activity is
		// in the foreground.
		registerNetworkReceiver();
		NotificationUtils.getInstance().setPushMsgCB(this);
		if (!firstRun) {
			// Re-checks permissions on each resume so that ones granted from settings start device
			// setup and close the explanatory dialog.
			if (!PermissionUtils.hasPermissions(this, permissions)) {
				if (permissionDenied) {
					PermissionDialog.getInstance().buildDialog(this, R.string.permission_hint, 0).show();
				} else {
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			} else {
				if (!initDone) {
					initDeviceData();
					PermissionDialog.getInstance().dismiss();
				}

			}
		}
		super.onResume();
	}

	/**
	 * Takes the intent's data URI, decodes it, and drops its first six characters: a decoded
	 * string of 26 characters yields the 20 characters from index 6 on. A payload equal to the
	 * last one is ignored.
	 */
	private void handleScanData(Intent intent) {
		if (null == intent || null == intent.getData()) {
			return;
		}
		Uri uri = intent.getData();
		String scanResult = "";
		String encodedData = uri.toString();
		String data = Uri.decode(encodedData);
		scanResult = data.substring(6, data.length());
		if (lastScanData.equals(scanResult))
			return;
		lastScanData = scanResult;
		final String[] bufferStr = AppUtils.parseQrCode(scanResult);
		// Indexes 0 and 2 of the parsed array must be non-empty; index 2 is looked up as devID. An
		// unknown device goes to ModifyDevActivity with the whole array under extra "1", and a
		// known one opens its view.
		if (null != bufferStr && !bufferStr[0].isEmpty() && !bufferStr[2].isEmpty()) {
			org.xutils.DbManager db = DBHelper.getInstance(this);
			try {
				selectedDevice = db.selector(DevItem.class).where("devID", "=", bufferStr[2]).findFirst();
			} catch (DbException e) {
			}
			if (null == selectedDevice) {
				Intent addIntent = new Intent();
				addIntent.setClass(this, ModifyDevActivity.class);
				addIntent.putExtra("1", bufferStr);
				startActivity(addIntent);
				return;
			}
			Intent viewIntent = new Intent();
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing device view in the task come to the front,
			// with activities above it closed, instead of stacking a second one.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			viewIntent.setClass(this, MainYuvShowUI.class);
			if (null != selectedDevice) {
				Bundle bd = new Bundle();
				bd.putSerializable("alert_msg_dev", selectedDevice);
				viewIntent.putExtras(bd);
				startActivity(viewIntent);
			}
			return;
		}
		ToastUtils.showShortToastSafe(R.string.scan_noUserCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lastScanData = "";
		// Clears the push callback so pushMsg no longer reaches this destroyed activity.
		NotificationUtils.getInstance().setPushMsgCB(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0) {
			// An empty result array, as when the request is interrupted, changes nothing.
			if (grantResults.length <= 0)
				return;
			// A single denied permission marks the whole request as denied.
			if (!PermissionUtils.allGranted(grantResults)) {
				permissionDenied = true;
			} else {
				// This path registers the push token and calls PushManager.init without the locale
				// or DeviceSession checks made in onCreate.
				if (!initDone) {
					initDone = initDeviceData();
					String token = "";
					try {
						token = DeviceSession.getInstance().getToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != token && !token.isEmpty()) {
						PushManager.AndroidPushProvider.setToken(token);
						PushManager.getInstance().registerClient();
					}
					PushManager.getInstance().init(this);
				}
			}
		}
	}

	/**
	 * Returns false as soon as any media directory cannot be made, skipping the device sync.
	 * Otherwise it syncs stored devices with NetDevManager and returns true even when reading the
	 * database fails.
	 */
	private boolean initDeviceData() {
		for (AppUtils.MediaType type : AppUtils.MediaType.values()) {
			if (!AppUtils.makeDir(AppUtils.getMediaDir(type)))
				return false;
		}
		List<NetDevManager.DeviceNode> devices = new ArrayList<NetDevManager.DeviceNode>();
		try {
			devices = NetDevManager.getInstance().syncDevices(DBHelper.getInstance(this).findAll(DevItem.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// No devices yet: restore them from a legacy database if one exists
		if (devices.size() == 0) {
			// When no devices came back and either legacy database file exists, DevDatabase's
			// items are saved into the current database.
			if (hasLegacyDatabase()) {
				if (null == dbSchema) {
					dbSchema = new DevDatabase();
					try {
						DBHelper.getInstance(MainActivity.this).save(dbSchema.getDevItems());
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	/**
	 * True when either the backup database or the xUtils database file exists in DBHelper's
	 * directory.
	 */
	private boolean hasLegacyDatabase() {
		File backupDB = new File(DBHelper.DBdir + DBHelper.BACKUPDBNAME);
		File xUtilsDB = new File(DBHelper.DBdir + "xUtils.db");
		return backupDB.exists() || xUtilsDB.exists();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The title bar's left layout opens the drawer and the add layout routes to onClick; the plain
	 * right-side icon and left text are hidden.
	 */
	private void initViews() {
		rightTitleView = findViewById(R.id.tv_right_title);
		titleView = (TextView) findViewById(R.id.tv_title1);
		leftTitleLayout = (LinearLayout) findViewById(R.id.iv_left_title);
		leftTitleLayout.setVisibility(View.VISIBLE);
		rightTitleAddLayout = (LinearLayout) findViewById(R.id.iv_right_titleadd);
		rightTitleAddLayout.setVisibility(View.VISIBLE);
		rightTitleAddLayout.setOnClickListener(this);
		findViewById(R.id.iv_right_title).setVisibility(View.GONE);
		findViewById(R.id.tv_left_title).setVisibility(View.GONE);
		leftTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_left);
	}

	public void initMenuFragment() {
		// After recreation the fragment manager may already hold the menu, so only its listener is
		// rebound; otherwise a new one is added under tag "menu".
		MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag("menu");
		if (menuFragment == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_container, MenuFragment.newInstance(this), "menu")
					.addToBackStack(null)
					.commitAllowingStateLoss();
		} else {
			menuFragment.setListener(this);
		}
	}

	@Override
	public void onMenuSelected(int position, boolean closeDrawer) {
		// Positions map to fragment tags, except that position 2 only changes the title bar views.
		if (closeDrawer)
			drawerLayout.closeDrawer(Gravity.LEFT);
		switch (position) {
			case 0:
				switchFragment("tagfragment_one");
				leftTitleLayout.setVisibility(View.VISIBLE);
				rightTitleAddLayout.setVisibility(View.VISIBLE);
				rightTitleView.setVisibility(View.GONE);
				findViewById(R.id.iv_right_title).setVisibility(View.GONE);
				findViewById(R.id.tv_left_title).setVisibility(View.GONE);
				break;
			case 1:
				switchFragment("tagfragment_two");
				break;
			case 2:
				rightTitleView.setVisibility(View.VISIBLE);
				rightTitleAddLayout.setVisibility(View.GONE);
				break;
			case 3:
				switchFragment("tagfragment_four");
				break;
			case 4:
				switchFragment("tagfragment_five");
				break;
			case 5:
				switchFragment("tagfragment_six");
				break;
			case 6:
				switchFragment("tagfragment_seven");
				break;
			default:
				break;
		}
		// Every drawer is closed here, whatever closeDrawer was.
		drawerLayout.closeDrawers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press closes an open drawer and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exit needs two presses within 2000 ms: a press at 10000 ms shows the toast and
			// stamps the time; one at 11500 ms (gap 1500) finishes and exits the process; one at
			// 13000 ms instead (gap 3000) shows the toast again.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				ToastUtils.showLongToastSafe(R.string.again_according_to_the_exit);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void addFragment(String tag, Fragment fragment) {
		fragmentMap.put(tag, fragment);
	}

	/**
	 * Hides the current fragment and shows the one with the given tag, so fragments keep their
	 * state between switches. The first time a tag is shown, its instance comes from fragmentMap.
	 */
	protected void switchFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFragment = fm.findFragmentByTag(tag);
		if (!TextUtils.isEmpty(currentFragmentTag)) {
			Fragment oldFragment = fm.findFragmentByTag(currentFragmentTag);
			if (oldFragment != null) {
				ft.hide(oldFragment);
			}
		}
		if (nextFragment == null) {
			ft.add(R.id.container, fragmentMap.get(tag), tag);
		} else {
			ft.show(nextFragment);
		}
		currentFragmentTag = tag;
		// Allowing state loss lets the switch commit even after state has been saved, as happens
		// from a menu callback.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Starts the activity and applies the app's enter and exit animations to the transition.
	 */
	public static void startActivityWithAnim(Activity activity, Class<? extends Activity> c) {
		activity.startActivity(new Intent(activity, c));
		activity.overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
	}

	@Override
	public void onClick(View v) {
		// Any open swipe menus are closed before a title bar click is handled.
		PullRightLayout.closeOpenMenus();
		switch (v.getId()) {
			case R.id.iv_right_titleadd:
				showAddPopup(rightTitleAddLayout);
				break;
			default:
				break;
		}
	}

	/**
	 * A new popup is built on each call and anchored below the given view. Three entries close it
	 * after starting their screen; the URI entry leaves it open.
	 */
	private void showAddPopup(final View parent) {
		View v = LayoutInflater.from(this).inflate(R.layout.popupwind_add, null);
		addPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		addPopupWindow.setFocusable(true);
		addPopupWindow.setOutsideTouchable(true);
		addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout addTab = (RelativeLayout) v.findViewById(R.id.key);
		RelativeLayout characTab = (RelativeLayout) v.findViewById(R.id.Charactron);
		RelativeLayout scanQrcode = (RelativeLayout) v.findViewById(R.id.menu_scanning);
		RelativeLayout decodeUri = (RelativeLayout) v.findViewById(R.id.share_decode);

		addTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.startActivityWithAnim(MainActivity.this, AddCameraOptionActivity.class);
				addPopupWindow.dismiss();
			}
		});
		characTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.startActivityWithAnim(MainActivity.this, InnerNetSearchActivity.class);
				addPopupWindow.dismiss();
			}
		});
		scanQrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MainActivity.this, CaptureActivity.class);
				// Request code 0 is what onActivityResult checks for the scanner result.
				startActivityForResult(openCameraIntent, 0);
				addPopupWindow.dismiss();
			}
		});
		decodeUri.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.startActivityWithAnim(MainActivity.this, InputeUriActivity.class);
			}
		});


		int[] pos = new int[2];
		parent.getLocationOnScreen(pos);
		addPopupWindow.showAsDropDown(parent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity always shows the content with the drawer closed.
		drawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the scanner launch.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				if (null != data) {
					String scanResult = data.getStringExtra("codedContent");
					final String[] bufferStr = AppUtils.parseQrCode(scanResult);
					// Unlike handleScanData, a valid scan from the scanner always opens
					// ModifyDevActivity without checking whether the device is stored. A cancelled
					// scan or null data does nothing.
					if (null != bufferStr && !bufferStr[0].isEmpty() && !bufferStr[2].isEmpty()) {
						Intent intent = new Intent();
						intent.setClass(this, ModifyDevActivity.class);
						intent.putExtra("1", bufferStr);
						startActivity(intent);
						return;
					}
					ToastUtils.showShortToastSafe(R.string.scan_noUserCode);
					return;
				}
			}
		}
	}

	/**
	 * Builds the single dialog reused by the LAN search and device alerts; its views are kept in
	 * fields so each path can relabel them before showing.
	 */
	private void initAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.msg_dialog_item, null);
		builder.setView(dialogView);
		alertDialog = builder.create();
		alertMessageView = (TextView) dialogView.findViewById(R.id.msg_alert);
		alertTitleView = (TextView) dialogView.findViewById(R.id.msgTitle);
		noButton = (TextView) dialogView.findViewById(R.id.no);
		yesButton = (TextView) dialogView.findViewById(R.id.yes);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// Declining a new-device prompt blocks later automatic searches; declining a
				// device alert does not.
				if (hasNewDevices) {
					searchDismissed = true;
				}
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (!hasNewDevices) {
					openDeviceView();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, InnerNetSearchActivity.class);
					// The cast holds because foundDevices is created as an ArrayList.
					intent.putParcelableArrayListExtra("find", (ArrayList<? extends Parcelable>) foundDevices);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Opens the device view only when a device was selected; otherwise the yes button does nothing
	 * further.
	 */
	private void openDeviceView() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MainYuvShowUI.class);
		if (selectedDevice != null) {
			Bundle bd = new Bundle();
			bd.putSerializable("alert_msg_dev", selectedDevice);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}

	@Override
	public void pushMsg(final custom_content content) {
		// Runs on the UI thread because showDeviceAlert changes dialog views; a null payload is
		// ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != content)
					showDeviceAlert(content.getUid());
			}
		});
	}

	/**
	 * Stops any earlier search, removes its pending result message and interrupts its thread
	 * before starting over, so only one result check is pending. The 4000 ms timeout passed to
	 * lanSearchStart matches the 4000 ms delay of the result message.
	 */
	private void startLanSearch() {
		NetUtils.lanSearchStop();
		handler.removeMessages(MSG_SEARCH_DONE);
		if (null != searchThread) {
			searchThread.interrupt();
			searchThread = null;
		}
		foundDevices.clear();
		try {
			savedDevices = DBHelper.getInstance(this).findAll(DevItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.what = MSG_SEARCH_DONE;
		handler.sendMessageDelayed(msg, 4000);
		searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtils.lanSearchStart(4000, new NetUtils.CBScanEvent() {
					@Override
					public void onEvent(String dev, String name, int type, String ip, String mac, int supportWifi, int adid) {
						// Only results with adid 2, supportWifi 0 and a type other than 3 that are
						// not already stored are kept.
						if (adid != 2)
							return;
						if (supportWifi != 0)
							return;
						if (!isDeviceSaved(dev) && type != 3)
							foundDevices.add(new SearchDevList(dev, name, type, ip, mac));
					}
				});
			}
		});
		searchThread.start();
	}

	/**
	 * Linear scan of the snapshot taken at search start; with no snapshot every device counts as
	 * new.
	 */
	private boolean isDeviceSaved(String dev) {
		if (null == savedDevices)
			return false;
		for (DevItem item : savedDevices) {
			if (item.getDevID().equals(dev))
				return true;
		}
		return false;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so alerts can arrive while the
	 * activity is paused.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("MESSAGE_RECEIVED_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					Dev dev = intent.getParcelableExtra("msgbean");
					if (null != dev) {
						showDeviceAlert(dev.getUuid());
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
