/*
 * Fixes the order each screen's creation follows: register in the app-wide activity list, set the
 * layout, then look up the views. initView can therefore rely on the layout being present.
 * onDestroy removes this screen and also any entries whose screen has already been collected.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;

import com.vs98.tsapp.others.MyAppLication;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Base screen: the subclass sets its layout, then finds its views. Each screen is kept in the app's list
 * of activities while it lives.
 */
public abstract class BaseActivity extends Activity {

    abstract void setContentLayout();

    abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference, so the list alone does not keep a destroyed screen in memory.
        MyAppLication.activities.add(new WeakReference<Activity>(this));
        setContentLayout();
        initView();
    }

    @Override
    protected void onDestroy() {
        for (Iterator<WeakReference<Activity>> it = MyAppLication.activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            // Removal goes through the iterator, which allows it during the loop, and also prunes
            // entries whose activity was already collected.
            if (activity == null || activity == this) {
                it.remove();
            }
        }
        super.onDestroy();
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
    }

    /** Closes every screen and ends the process. */
    public static void exitApp() {
        MyAppLication.finishActivities();
        // Ends the process right after the screens are told to finish.
        System.exit(0);
    }
}
