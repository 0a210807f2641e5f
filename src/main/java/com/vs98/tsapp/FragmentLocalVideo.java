/*
 * Video counterpart of the picture list: shows local recordings grouped by date from the video
 * table and re-queries them on every resume. Tapping outside selection mode opens
 * LocalPlayBackActivity with the chosen item, long presses go to VideoActionListener, and check
 * changes update the base class's selection.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.vs98.tsapp.adapter.VideoDateAdapter;
import com.vs98.tsapp.bean.VideoImageBean;

import java.util.List;

public class FragmentLocalVideo extends BaseLocalMediaFragment {

    private static final String TAG = "FragmentLocalVideo";
    public VideoDateAdapter adapter;
    private VideoActionListener listener;

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void initViews() {
        // An existing adapter is reused if the views are built again, so its selected paths are
        // kept.
        if (adapter == null) adapter = new VideoDateAdapter(getContext());
        adapter.setDates(getDistinctDates("com_vs98_tsapp_db_VideoModel"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VideoDateAdapter.VideoDateActionListener() {
            @Override
            public void onImageClick(View view, List<VideoImageBean> imageBeans, int position) {
                if (!adapter.selectMode) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The clicked item is passed as a Parcelable under "GLdata", the key the
                    // playback screen has to read.
                    bundle.putParcelable("GLdata", imageBeans.get(position));
                    intent.putExtras(bundle);
                    intent.setClass(FragmentLocalVideo.this.getContext(),
                            LocalPlayBackActivity.class);
                    FragmentLocalVideo.this.startActivity(intent);
                }
            }

            @Override
            public void onImageLongClick(View view, String imgPath) {
                if (listener != null) listener.onVideoLongClick(view, imgPath);
            }

            @Override
            public void onImageChecked(View view, int position, VideoImageBean imageBean) {
                updateSelectedList(imageBean);
            }
        });
    }

    public void reset() {
        // Clears the adapter's paths and the fragment's selectedItems together; a no-op before
        // initViews.
        if (adapter == null) return;
        adapter.selectedPaths.clear();
        this.selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        // Before initViews this does nothing.
        if (adapter != null) {
            adapter.setDates(getDistinctDates("com_vs98_tsapp_db_VideoModel"));
            adapter.notifyDataSetChanged();
        }
    }

    public interface VideoActionListener {
        void onVideoLongClick(View view, String path);
    }
}
