/*
 * Shows a list of drawable resource IDs as images in a RecyclerView, each sized to a fifth of the
 * screen width. The overridden create and bind callbacks hand their work to public methods.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vs98.tsapp.R;
import com.vs98.tsapp.util.InputValidator;

import java.util.List;

public class ResourceGridAdapter extends RecyclerView.Adapter {
    List<Integer> resIds;
    Context context;
    int itemWidth;


    /**
     * The width is computed once, using integer division, so a 1080-pixel screen gives 216 and a
     * 1082-pixel screen also gives 216.
     */
    public ResourceGridAdapter(List<Integer> resIds, Context context) {
        this.resIds = resIds;
        this.context = context;
        // five items per screen width
        this.itemWidth = InputValidator.getScreenWidth(context) / 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ResourceViewHolder) holder, position);
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ResourceViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.recyclerview_item);
        }
    }

    public ResourceGridAdapter.ResourceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the bind step sets the width explicitly through new layout
        // params.
        View view = View.inflate(context, R.layout.yuv_recycler_item, null);
        return new ResourceGridAdapter.ResourceViewHolder(view);
    }

    public void bindItemViewHolder(ResourceGridAdapter.ResourceViewHolder holder, final int position) {
        // The resource is set as the background, and every item gets the same fixed width with its
        // height wrapping the content.
        holder.imageView.setBackgroundResource(resIds.get(position));
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resIds == null ? 0 : resIds.size();
    }

}
