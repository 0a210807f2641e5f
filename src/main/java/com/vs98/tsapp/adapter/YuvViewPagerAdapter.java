/*
 * Pages through a fixed list of prebuilt views. Each page is the list's own view, added in
 * instantiateItem and returned as its key. isViewFromObject therefore compares by identity, and
 * the same view objects are reused as pages come and go.
 */
package com.vs98.tsapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class YuvViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public YuvViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view leaves the container, so instantiateItem can add it again.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
