/*
 * Shows recorded videos grouped by day, one outer row per day number given to setDates, each with
 * a date heading over a three-column grid built from the VideoModel table. Binding a row loads
 * that day's records into VideoImageBean items carrying the record id, file path, type, video path
 * and time, then gives them to a new VideoImageAdapter. Grid events go to the
 * VideoDateActionListener. Check changes also maintain selectedPaths, so checked items stay
 * checked when a row is rebound.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.GridDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class VideoDateAdapter extends RecyclerView.Adapter {
    Context context;
    List<Integer> dates;
    VideoDateAdapter.VideoDateActionListener listener;
    /**
     * Overwritten on each bind, so it holds the adapter of the last bound day row.
     */
    public VideoImageAdapter imageAdapter;
    //是否为选择模式，默认为false
    public boolean selectMode;
    //选中图片的路径
    public List<String> selectedPaths = new ArrayList<>();

    public VideoDateAdapter(Context context) {
        this.context = context;
    }

    public void setDates(List<Integer> dates) {
        this.dates = dates;
    }

    public void setListener(VideoDateAdapter.VideoDateActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean isSelectMode) {
        selectMode = isSelectMode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDateHolder((VideoDateAdapter.VideoDateHolder) holder, position);
    }

    public VideoDateAdapter.VideoDateHolder createDateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, null);
        final VideoDateAdapter.VideoDateHolder holder = new VideoDateAdapter.VideoDateHolder(view);
        holder.dateText = (TextView) view.findViewById(R.id.demo_out_time_text);
        holder.videoList = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        holder.videoList.setLayoutManager(new GridLayoutManager(context, 3));
        holder.videoList.addItemDecoration(new GridDecoration(context));
        return holder;
    }

    public void bindDateHolder(final VideoDateAdapter.VideoDateHolder holder, final int position) {
        // A null date list means no rows, matching getItemCount.
        if (holder == null || dates == null) return;
        final int time_date = dates.get(position);
        // Day numbers are converted to milliseconds in long arithmetic; day 1 becomes 86,400,000
        // ms, one day after the epoch.
        String str_time = FormatUtils.formatUtcTime(time_date * 24L * 3600L * 1000L, "yyyy-MM-dd");
        holder.dateText.setText(str_time);
        imageAdapter = new VideoImageAdapter();
        List<VideoModel> videos = new ArrayList<>();
        DbManager db = DBHelper.getInstance(context);
        // On a database error the empty list stays in place and the day's grid is empty.
        try {
            videos = db.selector(VideoModel.class).where("date", "=", time_date).orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        List<VideoImageBean> images = new ArrayList<>();
        // Unlike the picture list, records are shown whether or not their files still exist, and
        // none are deleted here.
        for (VideoModel video : videos) {
            // A record whose FilePath was stored by an earlier check starts out checked, so
            // choices survive rebinding.
            if (selectedPaths != null && selectedPaths.size() > 0 && selectedPaths.contains(video.FilePath)) {
                images.add(new VideoImageBean(video.id, video.FilePath, true, video.type, video.VideoPath, video.time));
            } else {
                images.add(new VideoImageBean(video.id, video.FilePath, false, video.type, video.VideoPath, video.time));
            }
        }
        imageAdapter.setVideos(images);
        holder.videoList.setAdapter(imageAdapter);
        holder.videoList.setItemAnimator(new DefaultItemAnimator());

        // VideoImageAdapter keeps selectMode in a static field, so this call switches checkbox
        // visibility for every grid as each one next binds.
        imageAdapter.setSelectMode(selectMode);

        imageAdapter.setListener(new VideoImageAdapter.VideoImageActionListener() {
            @Override
            public void onImageLongClick(View view, String image_path) {
                if (listener != null)
                    listener.onImageLongClick(view, image_path);
            }

            @Override
            public void onImageClick(View view, List<VideoImageBean> images, int pos) {
                if (listener != null)
                    listener.onImageClick(view, images, pos);

            }

            @Override
            public void onCheckChanged(View view, int pos, VideoImageBean videoImageBean) {
                if (listener != null)
                    listener.onImageChecked(view, pos, videoImageBean);
                // The listener is told before selectedPaths changes, so it sees the list in its
                // prior state.
                if (videoImageBean.isSelect) {
                    selectedPaths.add(videoImageBean.str_imagePath);
                } else {
                    if (selectedPaths.contains(videoImageBean.str_imagePath)) {
                        selectedPaths.remove(videoImageBean.str_imagePath);
                    }
                }
            }


        });
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    public class VideoDateHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView videoList;

        public VideoDateHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onImageLongClick receives the video file path, and onImageChecked reports both selecting and
     * deselecting an item.
     */
    public interface VideoDateActionListener {
        void onImageLongClick(View view, String image_path);

        void onImageClick(View view, List<VideoImageBean> images, int pos);

        void onImageChecked(View view, int pos, VideoImageBean videoImageBean);
    }
}
