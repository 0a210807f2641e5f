/*
 * Base fragment for the local picture and video lists. onCreateView inflates one shared layout,
 * binds the list, empty-state and option views, and only then calls the subclass's initViews, so
 * those fields are set before subclass code uses them. Subclasses report each item's selection
 * change to updateSelectedList, which keeps selectedItems as a list of file paths.
 * deleteSelectedItems and sendtoFriend then act on those paths: the first removes database rows
 * and files and clears the list, and the second shares the files. getDistinctDates reads the
 * distinct date values of a given table.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 本地回放基类
 */

public abstract class BaseLocalMediaFragment extends Fragment {
    private static final String TAG = "BaseLocalMediaFragment";

    public boolean isEdit = false;
    public RecyclerView recyclerView;
    /**
     * File paths of the items currently selected, each path at most once; it is the only input to
     * deleteSelectedItems and sendtoFriend.
     */
    public List<String> selectedItems = new ArrayList();
    public RelativeLayout no_img;
    public ImageView No_res_image;
    public TextView No_res_message;
    ImageButton share_img;
    ImageButton del_img;
    ImageButton del_imgbtn;
    RelativeLayout optionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_of_media_left, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rec_video_recyclerview);
        no_img = (RelativeLayout) view.findViewById(R.id.no_img);
        No_res_image = (ImageView) view.findViewById(R.id.no_res_img);
        No_res_message = (TextView) view.findViewById(R.id.no_res_msg);
        del_imgbtn = (ImageButton) view.findViewById(R.id.del_imgbtn);
        del_img = (ImageButton) view.findViewById(R.id.del_img);
        share_img = (ImageButton) view.findViewById(R.id.share_img);
        optionView = (RelativeLayout) view.findViewById(R.id.option_view);
        initViews();
        return view;
    }

    /**
     * 初始化数据及设置监听器
     */
    public abstract void initViews();

    /**
     * 更新选择列表
     *
     * @param item ImageBean或VideoImageBean
     */
    public <T extends ImageBean> void updateSelectedList(T item) {
        /*持有图片*/
        if (item instanceof ImageBean) {
            // The contains checks make add and remove idempotent: a path is added only when the
            // item is selected and absent, and removed only when it is deselected and present, so
            // repeated calls with the same state change nothing. A null item matches neither
            // instanceof test and is ignored.
            if (item.isSelect && !selectedItems.contains(item.str_imagePath)) {
                selectedItems.add(item.str_imagePath);
            } else if (!item.isSelect && selectedItems.contains(item.str_imagePath)) {
                selectedItems.remove(item.str_imagePath);
            }
        }

        /*持有视频*/
        if (item instanceof VideoImageBean) {
            // Videos are tracked by video_path, so a caller deleting them passes VideoPath as the
            // field name to match.
            VideoImageBean video = (VideoImageBean) item;
            if (video.isSelect && !selectedItems.contains(video.video_path)) {
                selectedItems.add(video.video_path);
            } else if (!video.isSelect && selectedItems.contains(video.video_path)) {
                selectedItems.remove(video.video_path);
            }
        }
    }

    /**
     * 获取不同的日期
     */
    public List<Integer> getDistinctDates(String table) {
        List<Integer> dateList = new ArrayList<>();
        DbManager db = DBHelper.getInstance(getContext());
        Cursor cursor = null;
        try {
            // A DbException is swallowed here, which leaves cursor null.
            cursor = db.execQuery("SELECT distinct date FROM " + table + " ORDER BY id DESC");
        } catch (DbException e) {
        }
        // Returns null rather than an empty list when the query threw or produced no cursor, while
        // a table with no rows gives an empty list, so callers must handle both.
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            dateList.add(cursor.getInt(cursor.getColumnIndex("date")));
        }
        cursor.close();
        return dateList;
    }

    /**
     * 删除录像记录
     */
    public void deleteRecord(String colname, String colVal) {
        // The column name picks the table: FilePath looks up a picture row, VideoPath looks up a
        // video row, and any other name finds nothing and returns without deleting. A picture is
        // copied into a VideoModel with VideoPath set to an empty string, and that empty string is
        // the marker used below to choose the picture table for the delete.
        DbManager db = DBHelper.getInstance(getContext());
        VideoModel videoModel = null;
        try {
            if (colname.equals("FilePath")) {
                Pcture pcture = null;
                try {
                    pcture = db.selector(Pcture.class).where(colname, "=", colVal).findFirst();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (pcture != null) {
                    videoModel = new VideoModel();
                    videoModel.VideoPath = "";
                    videoModel.id = pcture.id;
                    videoModel.time = pcture.time;
                    videoModel.date = pcture.date;
                    videoModel.FilePath = pcture.FilePath;
                    videoModel.type = pcture.type;
                }
            } else {
                if (colname.equals("VideoPath")) {
                    videoModel = db.selector(VideoModel.class).where(colname, "=", colVal).findFirst();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When no row matches, no file is touched either.
        if (videoModel == null) return;
        try {
            // An empty VideoPath, set above for every picture, sends the delete to the Pcture
            // table by rebuilding a Pcture with the same id and fields.
            if (videoModel.VideoPath.isEmpty()) {
                Pcture pcture = new Pcture();
                pcture.id = videoModel.id;
                pcture.time = videoModel.time;
                pcture.date = videoModel.date;
                pcture.FilePath = videoModel.FilePath;
                pcture.type = videoModel.type;
                db.delete(pcture);
            } else {
                db.delete(videoModel);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Files are removed even when the database delete threw, because that exception is caught
        // above. FilePath is deleted for both kinds of record, and the video file only in the
        // VideoPath case.
        File file = new File(videoModel.FilePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        if (colname.equals("VideoPath")) {
            file = new File(videoModel.VideoPath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除选择项
     *
     * @param fieldName 数据表字段
     */
    public void deleteSelectedItems(String fieldName) {
        // Each path is deleted in turn, and the list is cleared only after the loop so it is not
        // changed while being iterated; fieldName must be FilePath or VideoPath for anything to be
        // deleted.
        for (String colValue : selectedItems) {
            deleteRecord(fieldName, colValue);
        }
        selectedItems.clear();
    }

    protected void sendtoFriend() {
        // With nothing selected, only a toast is shown and no chooser opens.
        if (selectedItems == null || selectedItems.size() == 0) {
            ToastUtils.showLongToastSafe(R.string.local_playback_list_no_choose);
            return;
        }

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.clear();

        for (String str : selectedItems) {
            File file = new File(str);
            // Paths whose file no longer exists are skipped.
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }

                Uri uri = Uri.fromFile(file);
                imageUris.add(uri);
            }
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Exactly one Uri uses ACTION_SEND with a single stream extra; any other count, including
        // zero when every selected file is gone, uses ACTION_SEND_MULTIPLE with the list.
        if (imageUris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris);
        }
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
    }
}
