/*
 * Backs a RecyclerView list whose rows all use one layout. The layout ID is fixed at construction,
 * the data and a click listener are set afterwards, and subclasses fill each row in bindItem.
 * onBindViewHolder tags each row view with its position and routes its click to the adapter
 * itself. onClick then reads the tag back to find the item it passes to the listener. Holders are
 * BaseViewHolder instances, which cache child lookups by view ID.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseListAdapter<D, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements View.OnClickListener {

    protected abstract void bindItem(VH vh, D data);

    private int layoutId;

    /**
     * A zero ID is rejected here, so inflation never receives an unset layout.
     */
    public BaseListAdapter(int layoutId) {
        if (layoutId == 0) {
            throw new NullPointerException("请设置布局ID");
        }
        this.layoutId = layoutId;
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private List<D> data;

    public void setData(List<D> data) {
        this.data = data;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return (VH) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder != null) {
            // The tag is rewritten on each bind because recycled rows move to new positions, and
            // onClick relies on it being current.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            bindItem(holder, data.get(position));
        }
    }


    @Override
    public int getItemCount() {
        // Until setData is called, the list reports zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onItemClick(data.get((Integer) v.getTag()), v);
    }

    public interface OnItemClickListener<D> {
        void onItemClick(D data, View v);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> views = new SparseArray();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public <T extends View> T getView(int id) {
            View view = this.views.get(id);
            if (view == null) {
                view = this.itemView.findViewById(id);
                this.views.put(id, view);
            }
            return (T) view;
        }

        public TextView setText(int id, CharSequence text) {
            TextView textView = this.getView(id);
            textView.setText(text);
            return textView;
        }
    }


}
