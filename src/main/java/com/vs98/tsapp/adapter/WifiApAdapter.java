/*
 * Shows Wi-Fi access points given as SWifiAp records, one row each, with the SSID and a
 * signal-strength icon. Tapping the SSID passes that row's record to the registered listener. The
 * list is set by reference through setWifiAps, and an unset list counts as empty.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.tutk.CppStruct.SWifiAp;

import java.util.List;

public class WifiApAdapter extends RecyclerView.Adapter  {

    /**
     * Null until setWifiAps is called.
     */
    private List<SWifiAp> wifiAps;
    private WifiApAdapter.OnWifiApClickListener clickListener;
    private Context context;

    public WifiApAdapter(Context context){
        this.context = context;
    }

    public void setWifiAps(List<SWifiAp> wifiAps) {
        this.wifiAps = wifiAps;
    }

    public void setOnWifiApClickListener(WifiApAdapter.OnWifiApClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((WifiApAdapter.WifiApViewHolder) holder, position);
    }

    public WifiApViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false);
        return new WifiApViewHolder(view);
    }

    public void bindItemViewHolder(WifiApAdapter.WifiApViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        final SWifiAp wifiAp = this.wifiAps.get(position);
        // The listener is replaced on every bind, so a recycled row reports the access point it
        // now shows. Without a registered listener, a tap does nothing.
        holder.ssidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onWifiApClick(v, wifiAp);
                }
            }
        });
        // Either branch replaces the text, so a recycled row never keeps an older SSID.
        if (!wifiAp.getSsid().isEmpty()) {
            holder.ssidText.setText(wifiAp.getSsid());
        } else {
            holder.ssidText.setText("");
        }
        // signal is a signed byte, so values from -128 to 127 reach the checks. The ranges 1–25,
        // 26–50, 51–75 and 76–99 pick the four bar levels, exactly 100 picks the full icon, and 0,
        // negatives or 101–127 pick the normal icon. For example, 60 gives singal_03.
        byte signal = wifiAp.signal;
        // signal strength 0..100 picks one of the bar icons
        if (signal == 0) {
            holder.signalImage.setImageResource(R.drawable.singal_normal);
        } else if (signal > 0 && signal <= 25) {
            holder.signalImage.setImageResource(R.drawable.singal_01);
        } else if (25 < signal && signal <= 50) {
            holder.signalImage.setImageResource(R.drawable.singal_02);
        } else if (50 < signal && signal <= 75) {
            holder.signalImage.setImageResource(R.drawable.singal_03);
        } else if (75 < signal && signal < 100) {
            holder.signalImage.setImageResource(R.drawable.singal_04);
        } else if (signal == 100) {
            holder.signalImage.setImageResource(R.drawable.singal);
        } else {
            holder.signalImage.setImageResource(R.drawable.singal_normal);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows.
        return wifiAps == null ? 0 : wifiAps.size();
    }

    public class WifiApViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        ImageView signalImage;

        public WifiApViewHolder(View view) {
            super(view);
            this.ssidText = (TextView) view.findViewById(R.id.wifi_ssid);
            this.signalImage = (ImageView) view.findViewById(R.id.wifi_sigin_img);
        }
    }
    /**
     * Receives the tapped SSID view and the record that row shows.
     */
    public interface OnWifiApClickListener {
        void onWifiApClick(View v, SWifiAp wifiAp);
    }
}
