/*
 * Supplies full-screen ViewPager pages for browsing images, each a zoomable TouchImageView on a
 * black background. Each page gets the activity, the image's type and path, and a bitmap decoded
 * from that path. Square images start at half zoom and cannot be zoomed out below it. Tapping any
 * page dismisses the popup given at construction if it is showing. setActivity must run before the
 * first page is built, because instantiateItem reads the window manager from the activity.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.widget.TouchImageView;

import java.util.List;

public class SlidPageAdapter extends PagerAdapter {
    List<ImageBean> images;
    /**
     * Stored by setContainer, but instantiateItem and destroyItem use the container that the pager
     * passes in.
     */
    ViewGroup container;
    PopupWindow popup;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    Activity activity;

    public SlidPageAdapter(List<ImageBean> images, PopupWindow popup) {
        this.images = images;
        this.popup = popup;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setActivity(activity);
        imageView.setPicType(images.get(position).type);
        imageView.setPicPath(images.get(position).str_imagePath);

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Decodes at full size. A file that does not decode gives an empty page.
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(position).str_imagePath);
        imageView.setImageBitmap(bitmap);
        // Only square bitmaps, such as 1080x1080, get zoom 0.5; a 1920x1080 bitmap keeps
        // TouchImageView's default zoom.
        if (bitmap != null && bitmap.getWidth() == bitmap.getHeight()) {
            imageView.setZoom(0.5f);
            imageView.setMinZoom(0.5f);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the key is the TouchImageView returned by instantiateItem.
        container.removeView((TouchImageView) object);
    }


}
