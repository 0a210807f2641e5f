/*
 * Starts once per process: onCreate stores the instance, initialises the utility library, xUtils
 * and the image loader, builds the three shared display options and reads three switches from
 * shared preferences. Everything is static, so getAppContext and the options are null until
 * onCreate has run, and the switches are plain fields that screens read and change directly.
 * updateTagAlias keeps a camera's JPush tag and its push server mapping in step.
 */
package com.vs98.tsapp.others;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.PushManager;
import com.vs98.tsapp.server.TagAliasOperatorHelper;
import com.vs98.tsapp.util.SharedPrefUtils;

import org.xutils.x;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the context for the classes that have none, starts the libraries and loads the
 * app-wide switches.
 */
public class MyAppLication extends Application {

    /**
     * Weak references, so a destroyed screen still in this list can be freed; finishActivities
     * skips those already gone.
     */
    public static List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    /** A new snapshot was saved: the device list clears the image caches on its next resume. */
    public static boolean ready;
    /** Warn before playing over mobile data ("key_flow"). */
    public static boolean flowEnabled;
    /** The user accepted mobile data for this run. */
    public static boolean flowExempt;
    public static boolean alarmEnabled;
    public static boolean alarmSoundEnabled;

    public static DisplayImageOptions roundOptions;
    public static DisplayImageOptions placeholderOptions;
    public static DisplayImageOptions failOptions;

    private static MyAppLication instance;

    public static Context getAppContext() {
        return instance;
    }

    public static MyAppLication getInstance() {
        return instance;
    }

    /** Finishes every screen still alive in the list and empties it. */
    public static void finishActivities() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Playing over mobile data needs no question. */
    public static boolean isFlowAllowed() {
        // With the warning off the answer is always true; with it on, true only once the user has
        // accepted mobile data (flowExempt).
        return !flowEnabled || flowExempt;
    }

    /** Adds or removes the camera's alarm pushes: its JPush tag and its mapping on the push server. */
    public void updateTagAlias(boolean add, String devId) {
        TagAliasOperatorHelper.getInstance().updateTag(this, add, devId);
        if (add) {
            PushManager.getInstance().registerUid(devId);
        } else {
            PushManager.getInstance().unregisterUid(devId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.blankj.utilcode.utils.Utils.init(this);
        x.Ext.init(this);

        // Rounded corners of radius 20 px, with the same placeholder shown while loading and on
        // failure.
        roundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tulips)
                .showImageOnFail(R.drawable.tulips).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        placeholderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tulips)
                .cacheInMemory(true).build();
        failOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.tulips)
                .showImageForEmptyUri(R.drawable.tulips).cacheInMemory(true).build();
        // The loader has to be initialised before any screen asks it for an image, which is why
        // this runs in onCreate.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // A missing key reads as false, so on a fresh install all three switches start off.
        flowEnabled = SharedPrefUtils.getBoolean(this, "key_flow", false);
        alarmEnabled = SharedPrefUtils.getBoolean(this, "key_baojin", false);
        alarmSoundEnabled = SharedPrefUtils.getBoolean(this, "key_baojin_sound", false);
    }
}
