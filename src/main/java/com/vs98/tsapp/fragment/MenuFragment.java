/*
 * Drives the side menu: it wires ten menu views and shows the app version. On each click it
 * reports to a MenuSelectListener and then opens the matching screen after a half-second pause on
 * a separate thread. selectedIndex indexes menuItems and decides which view is shown as selected;
 * it is saved under the key "curr" and read back in onCreate. A long press on the settings item
 * copies DBHelper's database file into DBHelper.DBdir as a backup.
 */
package com.vs98.tsapp.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.AboutWebActivity;
import com.vs98.tsapp.BaseActivity;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.LocalOfMediaActivity;
import com.vs98.tsapp.MessageCenterActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.RemotePlayBackActivity;
import com.vs98.tsapp.SettingActivity;
import com.vs98.tsapp.db.DBHelper;

import java.util.ArrayList;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the current selected index on every navigating click; the boolean is true in every
     * shown call.
     */
    public interface MenuSelectListener{
        void onMenuSelected(int index, boolean changed);
    }

    private MenuSelectListener listener;


    /**
     * The listener is set on the instance directly rather than through arguments, so a fragment
     * rebuilt by the system starts without one until setListener is called.
     */
    public static MenuFragment newInstance(MenuSelectListener listener) {
        MenuFragment f = new MenuFragment();
        f.listener = listener;

        return f;
    }

    private TextView versionText;
    private int selectedIndex;
    private ArrayList<View> menuItems;
    private ImageView headerIcon;


    public void setListener(MenuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFirstLoadBackground() {

    }

    @Override
    protected void onFirstLoadStart() {
        // Runs on the UI thread inside onCreateView, so rootView is already inflated.
        versionText =  (TextView) rootView.findViewById(R.id.soft_version_code);
        //  获取app版本号
        PackageInfo info = null;
        try {
            // Looks up this app's own package to read its version name; a lookup failure is logged
            // and leaves info null.
            info = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The broad catch also covers info being null after a failed lookup, in which case the
        // version text is left unset.
        try {
                // Builds for package com.vs98.wwa get ".wwa" appended after the label, two spaces
                // and the version name.
                if (info.packageName.equals("com.vs98.wwa")) {
                    versionText.setText(getString(R.string.version_code) + "  " + info.versionName + ".wwa");
                } else{
                    versionText.setText(getString(R.string.version_code) + "  " + info.versionName);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: position 0 must be item_user, because onClick compares against
        // menuItems.get(0) and refreshSelection highlights by position.
        menuItems = new ArrayList<>();
        headerIcon = (ImageView) rootView.findViewById(R.id.icon_header);
        headerIcon.setVisibility(View.VISIBLE);
        menuItems.add(rootView.findViewById(R.id.item_user));
        menuItems.add(rootView.findViewById(R.id.item_one));
        menuItems.add(rootView.findViewById(R.id.item_remotePlay));
        menuItems.add(rootView.findViewById(R.id.item_category));
        menuItems.add(rootView.findViewById(R.id.three));
        menuItems.add(rootView.findViewById(R.id.four));
        menuItems.add(rootView.findViewById(R.id.five));
        menuItems.add(rootView.findViewById(R.id.six));
        menuItems.add(rootView.findViewById(R.id.seven));
        menuItems.add(rootView.findViewById(R.id.eight));
        // 长按备份数据库
        rootView.findViewById(R.id.four).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The path is read before closing, while the handle is still open.
                final String sourceDirPath = DBHelper.getInstance(getActivity()).getDatabase().getPath();
                // Clears the previous backup and any xUtils.db file with its WAL side files from
                // the backup folder before copying.
                FileUtils.deleteFile(DBHelper.DBdir + DBHelper.BACKUPDBNAME);
                FileUtils.deleteFile(DBHelper.DBdir + "xUtils.db");
                FileUtils.deleteFile(DBHelper.DBdir + "xUtils.db-shm");
                FileUtils.deleteFile(DBHelper.DBdir + "xUtils.db-wal");
                // Closing lets SQLite fold the write-ahead log, which DBHelper enables, into the
                // main file so the copy holds the latest rows; the next DBHelper.getInstance
                // reopens the database.
                DBHelper.close();
                if (!FileUtils.copyFile(sourceDirPath, DBHelper.DBdir + DBHelper.BACKUPDBNAME)) {
                    ToastUtils.showShortToastSafe("复制失败!");
                } else {
                    FileUtils.copyFile(sourceDirPath, DBHelper.DBdir + DBHelper.BACKUPDBNAME);
                    ToastUtils.showShortToastSafe("备份成功！");
                }
                // Returning false leaves the long press unconsumed, so on release the view's click
                // handler also runs and opens the settings screen.
                return false;
            }
        });

        // The null checks skip ids that are missing from the layout.
        for(View v : menuItems){
            if(v != null){
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onFirstLoadFinished() {
        // Runs after the empty background step, so the saved selection is painted once the views
        // exist.
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Only the user item changes selectedIndex; the other items navigate away and leave the
        // highlight unchanged.
        if (menuItems.get(0) == v) {
            selectedIndex = 0;
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
        }

        // The listener is notified at once, and the new screen starts 500 ms later from a plain
        // background thread.
        if (v.getId() == R.id.item_remotePlay) {
            listener.onMenuSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待500ms后再跳转
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.startActivityWithAnim(activity, RemotePlayBackActivity.class);
                }
            }).start();


        }

        if (v.getId() == R.id.item_category) {
            listener.onMenuSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待500ms后再跳转
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                     MainActivity.startActivityWithAnim(activity, LocalOfMediaActivity.class);
                }
            }).start();
        }
        if (v.getId() == R.id.four) {
            listener.onMenuSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待500ms后再跳转
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.startActivityWithAnim(activity, SettingActivity.class);
                }
            }).start();
        }
        if (v.getId() == R.id.five) {
            listener.onMenuSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待500ms后再跳转
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.startActivityWithAnim(activity, AboutWebActivity.class);
                }
            }).start();
        }

        if (v.getId() == R.id.eight) {
            listener.onMenuSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等待500ms后再跳转
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.startActivityWithAnim(activity, MessageCenterActivity.class);
                }
            }).start();
        }

        if (v.getId() == R.id.seven) {

            // Exits through BaseActivity without notifying the listener.
            BaseActivity.exitApp();

        }
        // Reapplied after every click, including clicks that did not change selectedIndex.
        refreshSelection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the index survives recreation and is read back in onCreate below.
        outState.putInt("curr", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, which leaves selectedIndex at its default of 0.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("curr");
        }
    }

    private void refreshSelection() {
        // One view ends up selected when selectedIndex is within 0 to 9; for example, index 0
        // marks item_user and clears the other nine.
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setSelected(i == selectedIndex);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }
}
