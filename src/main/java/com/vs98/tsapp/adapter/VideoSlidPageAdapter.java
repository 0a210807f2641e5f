/*
 * Supplies ViewPager pages that each play one video file in a GL view. instantiateItem creates a
 * separate player handle, opens the page's video path with it and hands the handle to the view's
 * renderer. destroyItem reads the handle back from the first child of the page layout and destroys
 * it. videos, activity and player are package-visible fields that must be set before the pager
 * asks for a page.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.bean.VideoImageBean;

import java.util.List;

public class VideoSlidPageAdapter extends PagerAdapter {
    List<VideoImageBean> videos;
    Activity activity;
    AVPlaySDK player;

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LinearLayout layout = new LinearLayout(activity);
        GL2JNIView glView = new GL2JNIView(activity);
        // -1 is MATCH_PARENT, so the GL view spans the full width at a fixed height of 500 pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, 500);
        glView.setLayoutParams(params);

        Long handle = player.PlayerCreate();
        player.PlayerOpenFile(handle, videos.get(position).video_path);
        Log.e("video_file_path", videos.get(position).video_path);
        glView.renderer.playerPort = handle;
        layout.addView(glView);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LinearLayout layout = (LinearLayout) object;
        GL2JNIView glView = (GL2JNIView) layout.getChildAt(0);

        // Releases the page's own player handle, which also closes its file.
        player.PlayerDestroyJ(glView.renderer.playerPort);
        Log.e("video_file_path", videos.get(position).video_path);
        // Zeroing the port means the renderer no longer holds the released handle.
        glView.renderer.playerPort = 0;
        // Removes the page returned by instantiateItem.
        container.removeView((View) object);
    }
}
