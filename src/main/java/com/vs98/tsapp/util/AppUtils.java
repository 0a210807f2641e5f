/*
 * Static helpers with no shared state. Media files go under a "tsapp" folder of external storage,
 * one subfolder per MediaType, named from the device ID and the time; parseQrCode turns a scanned
 * or shared device code into its login parts; the network checks all read the active network;
 * checkUpdate drives an UpdateManager through its callbacks from version check to install.
 */
package com.vs98.tsapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.UpdateManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media folders and names, share codes, the network type and the app update check.
 */
public class AppUtils {

    public enum MediaType {
        VS98_MEDIA_PICTURE("picture"), VS98_MEDIA_VIDEO("video"), VS98_MEDIA_VIDEO_PIC("videopic");

        private final String dir;

        MediaType(String dir) {
            this.dir = dir;
        }
    }

    /** The folder of one kind of media, ending with a separator. */
    public static String getMediaDir(MediaType type) {
        // Example: for pictures, the external storage path followed by /tsapp/picture/.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "tsapp" + File.separator
                + type.dir + File.separator;
    }

    public static boolean makeDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was created together with any missing parents;
        // false when it cannot be made.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** A file name of the device and the time, e.g. "ABC123_20240131_120000_042". */
    public static String timestampName(String devId) {
        // Locale.US keeps the digits plain ASCII whatever the phone's language; the milliseconds
        // make two names in the same second differ.
        return devId + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Reads a device code: "p2p://user:pass@ID/name", the same without "p2p://", its base64 form, or a
     * link whose "id=" parameter holds one of these. Returns {user, pass, ID} or {user, pass, ID, name},
     * or null.
     */
    public static String[] parseQrCode(String code) {
        if (code == null) {
            return null;
        }
        code = code.trim();
        int idParam = code.indexOf("id=");
        if (idParam >= 0) {
            // Keeps only what follows the first "id=", so a link carrying the code reduces to the
            // code itself.
            code = code.substring(idParam + 3);
        }
        // A code without a colon cannot be the plain form, so it is read as base64 of UTF-8 text;
        // input that does not decode gives null.
        if (!code.contains(":")) {
            try {
                code = new String(Base64.decode(code, Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        if (code.startsWith("p2p://")) {
            code = code.substring(6);
        }
        // The user ends at the first colon and the ID starts after the last '@', so a password may
        // itself hold ':' or '@'; no colon, or no '@' after it, gives null.
        int colon = code.indexOf(':');
        int at = code.lastIndexOf('@');
        if (colon < 0 || at < colon) {
            return null;
        }
        String id = code.substring(at + 1);
        int slash = id.indexOf('/');
        String name = slash < 0 ? "" : id.substring(slash + 1);
        if (slash >= 0) {
            id = id.substring(0, slash);
        }
        String user = code.substring(0, colon);
        String pass = code.substring(colon + 1, at);
        return name.isEmpty() ? new String[]{user, pass, id} : new String[]{user, pass, id, name};
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as no network, so the three checks below answer false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected Wi-Fi network counts; other types are neither Wi-Fi nor mobile here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Asks the update server for a newer version; offers it, downloads it and starts its install. With
     * reportNoUpdate the user is also told when there is none.
     */
    public static void checkUpdate(final Context context, UpdateManager.ReadyCallback callback,
                                   final boolean reportNoUpdate) {
        // The listener keeps the manager that onInit hands it, because the later callbacks call
        // getDetail, downloadApk and installApk on it; they rely on onInit having come first.
        UpdateManager manager = new UpdateManager(context, callback, new UpdateManager.UpdateListener() {
            private UpdateManager updateManager;

            @Override
            public void onInit(UpdateManager updateManger, UpdateManager.ReadyCallback callback) {
                updateManager = updateManger;
            }

            @Override
            public void onProgress(int percents) {
            }

            @Override
            public void onDownloadFinished(Boolean result, CharSequence message) {
                // A finished download starts the install at once; a failed one shows the message
                // it came with.
                if (result) {
                    updateManager.installApk();
                } else {
                    ToastUtils.showShortToastSafe(message);
                }
            }

            @Override
            public void onCheckFinished(Boolean updateAvailable, CharSequence versionName) {
                if (!updateAvailable) {
                    if (reportNoUpdate) {
                        ToastUtils.showLongToastSafe(R.string.app_update_none);
                    }
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.app_update_new, versionName))
                        .setMessage(updateManager.getDetail(Locale.getDefault().getLanguage().toLowerCase()))
                        .setPositiveButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateManager.downloadApk();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }

            @Override
            public void onDownloadCancelled() {
            }
        });
        manager.checkServerVersion();
    }
}
