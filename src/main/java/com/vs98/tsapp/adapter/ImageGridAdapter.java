/*
 * Shows local images in a RecyclerView grid, with optional checkboxes for multi-selection. Each
 * bind loads the image path through the image loader. It sets checkbox visibility from the static
 * chooseMode flag and the checked state from the bean's isSelect. It then wires taps, long presses
 * and checkbox clicks to an ImageItemListener. Selection is stored in the ImageBean objects of the
 * shared list, so it survives recycling and is visible to whoever owns that list.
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
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.others.ImageDisplayListener;
import com.vs98.tsapp.others.MyAppLication;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {
    /**
     * Static, so the flag is shared by every instance of this adapter: calling setChooseMode on
     * one grid changes how all of them bind from then on.
     */
    public static boolean chooseMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createImageHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindImage((ImageViewHolder) viewHolder, position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView imageView;
        ImageView videoIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    List<ImageBean> images;
    ImageItemListener listener;

    public void setChooseMode(boolean enabled) {
        chooseMode = enabled;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public void setListener(ImageItemListener listener) {
        this.listener = listener;
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so at this point the row root gets no layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_inner_item, null);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.demo_inner_img);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_choose);
        holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        return holder;
    }

    public void bindImage(final ImageViewHolder holder, final int position) {
        // With no images nothing is bound, and getItemCount already reports zero in that case.
        if (holder == null || images == null)
            return;
        final ImageBean image = images.get(position);

        ImageLoader.getInstance().displayImage("file://" + images.get(position).str_imagePath, holder.imageView, MyAppLication.placeholderOptions, ImageDisplayListener.get());
        // Visibility is set in both branches because a recycled holder may still carry another
        // row's state.
        if (!chooseMode) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.videoIcon.setVisibility(View.GONE);

        // The checked state is restored from the bean on every bind, and setChecked does not
        // trigger the OnClickListener below.
        holder.checkBox.setChecked(images.get(position).isSelect);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the box has already toggled, so isChecked returns the
                // new value, which is written into the bean.
                image.isSelect = holder.checkBox.isChecked();
                if (listener != null) {
                    listener.onImageSelected(position, image);
                }
            }
        });


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the whole list and the position captured at bind time,
                    // not a fresh adapter position.
                    listener.onImageClick(holder.imageView, images, position);
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onImageLongClick(holder.imageView, image.str_imagePath);
                }
                // The long press is consumed, so the tap handler does not also run when the finger
                // lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public interface ImageItemListener {
        void onImageSelected(int position, ImageBean bean);

        void onImageLongClick(View v, String path);

        void onImageClick(View view, List<ImageBean> images, int position);
    }
}
