/*
 * Supplies ViewPager pages that show one image per device. For each position it reads a cached
 * image path from the default preferences, keyed by the device ID. If that file exists, it loads
 * it through the Universal Image Loader with rounded options; otherwise it falls back to a
 * drawable URI. devs is package-visible and must be assigned before pages are built, because
 * instantiateItem and destroyItem index into it directly.
 */
package com.vs98.tsapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.ImageDisplayListener;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.SharedPrefUtils;

import java.util.List;

public class DevListPagerAdpater extends PagerAdapter {
    List<NetDevManager.DeviceNode> devs;

    @Override
    public int getCount() {
        return devs == null ? 0 : devs.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the ImageViews themselves, so comparing by identity matches a page to its key.
        return arg0 == arg1;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        String imgCache = SharedPrefUtils.getString(container.getContext(), devs.get(position).getDevID(), "");
        if (AppUtils.fileExists(imgCache)) {
            imgCache = "file://" + imgCache;
        } else {
            imgCache = "drawable://2131100005";
        }
        ImageLoader.getInstance().displayImage(imgCache, imageView, MyAppLication.roundOptions, ImageDisplayListener.get());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView roundCornerImageView = new ImageView(container.getContext());

        String imgCache = SharedPrefUtils.getString(container.getContext(), devs.get(position).getDevID(), "");
        if (AppUtils.fileExists(imgCache)) {
            imgCache = "file://" + imgCache;
        } else {
            imgCache = "drawable://2131100005";
        }
        ImageLoader.getInstance().displayImage(imgCache, roundCornerImageView, MyAppLication.roundOptions, ImageDisplayListener.get());
        container.removeView((View) object);
    }

}
