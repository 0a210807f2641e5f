/*
 * Shows Android Wi-Fi scan results through the shared list adapter base, filling in only each
 * row's SSID.
 */
package com.vs98.tsapp.adapter;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.R;

public class WifiScanAdapter extends BaseListAdapter<ScanResult, RecyclerView.ViewHolder> {

    public WifiScanAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, ScanResult item) {
        // Only the SSID is shown; the signal icon is hidden.
        if (holder != null) {
            // The holder must be a BaseViewHolder, or the cast throws ClassCastException. A null
            // holder is skipped.
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            baseViewHolder.getView(R.id.wifi_sigin_img).setVisibility(View.GONE);
            baseViewHolder.setText(R.id.wifi_ssid, item.SSID);
        }
    }
}
