/*
 * Fills one day's three-column grid with images, each with a checkbox for selection. Images load
 * asynchronously through Universal Image Loader from the bean's local image path. The checkbox
 * shows only while the shared static selectMode is on. A checkbox click copies the new checked
 * state into the bean and reports it; an image tap reports the whole list with the tapped
 * position; a long press reports the video file path.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.others.ImageDisplayListener;
import com.vs98.tsapp.others.MyAppLication;

import java.util.List;

public class VideoImageAdapter extends RecyclerView.Adapter {


    List<VideoImageBean> videos;
    VideoImageActionListener listener;
    /**
     * Static, so it is shared by every instance; setSelectMode on any adapter changes what all
     * grids show when they next bind.
     */
    public static boolean selectMode;

    public void setSelectMode(boolean isSelectMode) {
        this.selectMode = isSelectMode;
    }

    public void setVideos(List<VideoImageBean> videos) {
        this.videos = videos;
    }

    public void setListener(VideoImageActionListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((VideoImageHolder) holder, position);
    }

    public VideoImageHolder createImageHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_inner_item, null);
        VideoImageHolder holder = new VideoImageHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.demo_inner_img);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_choose);
        return holder;
    }


    public void bindImageHolder(final VideoImageHolder holder, final int position) {
        // Without a video list nothing is bound, and getItemCount returns zero.
        if (holder == null || videos == null) return;
        final VideoImageBean bean = videos.get(position);
        ImageLoader.getInstance().displayImage("file://" + bean.str_imagePath, holder.imageView,
                MyAppLication.failOptions, ImageDisplayListener.get());
        if (!selectMode) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The checked state is reapplied from the bean on each bind because a recycled holder may
        // still show a previous item's state.
        holder.checkBox.setChecked(videos.get(position).isSelect);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the checkbox, so its current state is the user's new
                // choice, and it is written into the bean before the listener sees it.
                bean.isSelect = holder.checkBox.isChecked();
                if (listener != null)
                    listener.onCheckChanged(v, position, bean);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the whole backing list and the tapped index; position is the one
                // captured at bind time.
                if (listener != null)
                    listener.onImageClick(holder.imageView, videos, position);
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The video path is reported here, not the image path used for display and
                // selection.
                if (listener != null)
                    listener.onImageLongClick(holder.imageView, bean.video_path);
                // Returning true consumes the long press, so releasing it does not also fire the
                // image click handler.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public class VideoImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        public VideoImageHolder(View itemView) {
            super(itemView);
        }
    }

    public interface VideoImageActionListener {
        void onImageLongClick(View view, String image_path);

        void onImageClick(View view, List<VideoImageBean> videos, int pos);

        void onCheckChanged(View view, int pos, VideoImageBean videoImageBean);
    }
}
