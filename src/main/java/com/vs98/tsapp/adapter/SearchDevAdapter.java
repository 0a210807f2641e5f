/*
 * Lists devices found by a search, one row each, showing the device ID name, the IP address and a
 * display name derived from a numeric device type. Tapping a row reports the device's ID name and
 * model to the DevClickListener. setDevs supplies the data, and a null list shows no rows.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.SearchDevList;

import java.util.List;

public class SearchDevAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SearchDevList> devs;
    /**
     * Read when a row is clicked, not when it is bound, so it may be set or replaced after the
     * list appears.
     */
    private SearchDevAdapter.DevClickListener listener;

    public void setDevs(List<SearchDevList> devs) {
        this.devs = devs;
    }

    public void setListener(SearchDevAdapter.DevClickListener listener) {
        this.listener = listener;
    }

    public SearchDevAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDevHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindDevHolder((SearchDevAdapter.DevHolder) holder, position);
    }

    public SearchDevAdapter.DevHolder createDevHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dev_text, parent, false);
        return new SearchDevAdapter.DevHolder(view);
    }

    public void bindDevHolder(final SearchDevAdapter.DevHolder holder, final int position) {
        if (holder == null) return;
        // devs needs no null check here because getItemCount returns zero for a null list, so no
        // row is bound.
        final SearchDevList dev = devs.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDevClick(v, dev.getDevIDName(), dev.getModel());
            }
        });
        holder.devName.setText(dev.getDevIDName());
        holder.devIp.setText(dev.getDevIPAddr());
        // The model text view gets the type-based name, not the model string that clicks report.
        holder.devModel.setText(getDevTypeName(dev.getDevType()));

    }

    // 根据设备类型获取显示名称
    private String getDevTypeName(int devType) {

        // Types 0 and 1 share one label, and 2 and 3 each have their own. Any other value,
        // including negatives, falls back to R.string.wifi_jkIpc; e.g. type 7 yields that string.
        switch (devType) {
            case 0:
            case 1:
                return context.getString(R.string.wifi_xfIpc);
            case 2:
                return context.getString(R.string.wifi_qjIpc);
            case 3:
                return context.getString(R.string.devType_nvr);
            default:
                return context.getString(R.string.wifi_jkIpc);
        }

    }

    @Override
    public int getItemCount() {

        return devs == null ? 0 : devs.size();

    }

    public class DevHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        TextView devName;
        TextView devIp;
        TextView devVersion;
        TextView devModel;
        TextView devType;

        /**
         * Looks up each view once per holder, so binding only sets text and listeners.
         */
        public DevHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.add_dev);
            devName = (TextView) itemView.findViewById(R.id.tv_dev);
            devIp = (TextView) itemView.findViewById(R.id.tv_dev_ip);
            devVersion = (TextView) itemView.findViewById(R.id.tv_dev_version);
            devModel = (TextView) itemView.findViewById(R.id.tv_dev_model);
            devType = (TextView) itemView.findViewById(R.id.tv_devType);
        }
    }

    /**
     * devId receives the row's ID name, and model receives the raw model string from the search
     * result.
     */
    public interface DevClickListener {
        void onDevClick(View view, String devId, String model);
    }
}
