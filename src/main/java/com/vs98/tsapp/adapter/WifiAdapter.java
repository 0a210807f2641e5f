/*
 * Binds each SSID string to the wifi_ssid text of the item layout given at construction; the base
 * adapter handles the list.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;

import com.vs98.tsapp.R;

/**
 * A list of network names (SSIDs).
 */
public class WifiAdapter extends BaseListAdapter<String, RecyclerView.ViewHolder> {

    public WifiAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, String ssid) {
        ((BaseViewHolder) holder).setText(R.id.wifi_ssid, ssid);
    }
}
