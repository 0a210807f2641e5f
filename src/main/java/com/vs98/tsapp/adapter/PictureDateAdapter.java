/*
 * Shows saved pictures grouped by day: each outer row is one day number from the list given to
 * setDates, shown as a date heading over a three-column grid filled from the Pcture table. Binding
 * a row queries that day's records, drops records whose file is gone, and hands the rest to a
 * fresh ImageGridAdapter. Taps and long presses in the grid are relayed to the
 * PictureActionListener. Selection changes also update selectedPaths, which outlives rebinding, so
 * a row scrolled back into view restores its checked images.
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
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.GridDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class PictureDateAdapter extends RecyclerView.Adapter {
    Context context;
    List<Integer> dates;
    /**
     * Replaced on every bind, so it points at the grid adapter of whichever row was bound most
     * recently, not at any particular day.
     */
    public ImageGridAdapter imageAdapter;
    PictureActionListener listener;
    //是否为选择模式，默认为false
    public boolean selectMode;
    //选中图片的路径
    public List<String> selectedPaths = new ArrayList<>();

    public PictureDateAdapter(Context ctx) {
        context = ctx;
    }

    public void setDates(List<Integer> _dates) {
        dates = _dates;
    }

    public void setListener(PictureActionListener _listener) {
        listener = _listener;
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
        bindDateHolder((PictureDateHolder) holder, position);
    }

    public PictureDateHolder createDateHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, null);
        final PictureDateHolder holder = new PictureDateHolder(view);
        holder.dateText = (TextView) view.findViewById(R.id.demo_out_time_text);
        holder.imageList = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        //三列网格布局
        holder.imageList.setLayoutManager(new GridLayoutManager(context, 3));
        holder.imageList.addItemDecoration(new GridDecoration(context));
        return holder;
    }

    public void bindDateHolder(final PictureDateHolder holder, final int position) {
        // Without a date list nothing is bound; getItemCount also reports zero in that case.
        if (holder == null || dates == null) return;
        final int time_date = dates.get(position);
        // Entries are whole days since the epoch, and the long literals widen the product so large
        // day counts do not overflow int; e.g. day 19000 gives 1,641,600,000,000 ms.
        String str_time = FormatUtils.formatUtcTime(time_date * 24L * 3600L * 1000L, "yyyy-MM-dd");
        holder.dateText.setText(str_time);
        imageAdapter = new ImageGridAdapter();
        List<Pcture> pictures = new ArrayList<>();
        DbManager db = DBHelper.getInstance(context);
        // If the query throws, pictures stays the empty list and the grid shows nothing for that
        // day.
        try {
            pictures = db.selector(Pcture.class).where("date", "=", time_date).orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        List<ImageBean> images = new ArrayList<>();
        for (Pcture picture : pictures) {
            if (AppUtils.fileExists(picture.FilePath)) {
                // A path chosen earlier starts out selected, so the selection survives the grid
                // being rebuilt on rebind.
                if (selectedPaths != null && selectedPaths.size() > 0 && selectedPaths.contains(picture.FilePath)) {
                    images.add(new ImageBean(picture.FilePath, true, picture.type));
                } else {
                    images.add(new ImageBean(picture.FilePath, false, picture.type));
                }
            } else {//图片文件被删除了
                // Records whose file no longer exists are removed from the database as a side
                // effect of displaying the day.
                try {
                    db.delete(picture);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        imageAdapter.setImages(images);
        holder.imageList.setAdapter(imageAdapter);
        holder.imageList.setItemAnimator(new DefaultItemAnimator());

        imageAdapter.setChooseMode(selectMode);

        // The outer listener is read when an event fires, so a listener set after binding still
        // receives events.
        imageAdapter.setListener(new ImageGridAdapter.ImageItemListener() {
            @Override
            public void onImageLongClick(View v, String imagePath) {
                if (listener != null)
                    listener.onImageLongClick(v, imagePath);
            }

            @Override
            public void onImageClick(View v, List<ImageBean> images, int position) {
                if (listener != null)
                    listener.onImageClick(v, images, position);
            }

            @Override
            public void onImageSelected(int position, ImageBean imageBean) {
                if (listener != null)
                    listener.onSelectChanged(imageBean);
                // selectedPaths is updated after the listener runs, so onSelectChanged sees the
                // list without this change applied.
                if (imageBean.isSelect) {
                    selectedPaths.add(imageBean.str_imagePath);
                } else {
                    if (selectedPaths.contains(imageBean.str_imagePath)) {
                        selectedPaths.remove(imageBean.str_imagePath);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    public class PictureDateHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView imageList;

        public PictureDateHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks relayed from every day's grid; onSelectChanged fires both when an image is
     * selected and when it is deselected.
     */
    public interface PictureActionListener {
        void onImageLongClick(View view, String image_path);

        void onImageClick(View view, List<ImageBean> images, int pos);

        void onSelectChanged(ImageBean imageBean);
    }
}
