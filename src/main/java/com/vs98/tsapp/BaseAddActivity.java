/*
 * Runs a fixed start-up order for its subclasses: register, inflate getLayoutId, wire the title
 * bar, inject the annotated view fields, then setupViews and initData. Both hooks therefore see a
 * layout whose views are already bound. This screen's list entry is kept in self and is removed
 * only through finishSelf.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.TsappTitle;
import com.vs98.tsapp.util.ViewInjector;

import java.lang.ref.WeakReference;

/**
 * Base of the add-device and media screens: the layout with its TsappTitle "titleBar", the
 * {@link com.vs98.tsapp.util.ViewInject} fields, then setupViews and initData.
 */
public abstract class BaseAddActivity extends Activity
        implements View.OnClickListener, TsappTitle.OnTitleClickListener {

    protected TsappTitle titleBar;
    /**
     * The exact object added to the list, kept so that finishSelf can remove that same entry.
     */
    private WeakReference<Activity> self;

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = new WeakReference<Activity>(this);
        MyAppLication.activities.add(self);
        setContentView(getLayoutId());
        // Each subclass layout needs a TsappTitle with id titleBar; without one, the cast or
        // setListener fails.
        titleBar = (TsappTitle) findViewById(R.id.titleBar);
        titleBar.setListener(this);
        ViewInjector.injectViews(this);
        setupViews();
        initData();
    }

    /** Takes this screen off the app's list of activities. */
    public void finishSelf() {
        // Only updates the list; the screen itself is not finished here.
        MyAppLication.activities.remove(self);
    }

    /** Finishes every screen in the app's list. */
    public void finishAll() {
        MyAppLication.finishActivities();
        overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
    }
}
