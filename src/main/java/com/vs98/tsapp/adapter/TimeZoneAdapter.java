/*
 * Lists time zones from a table whose rows hold a minute offset and a description, shows each as
 * "GMT ±hh:mm", and tracks one selected row. positionOf marks the row matching a stored offset, a
 * tap on a row moves the selection, and getSelectedOffset reads it back. Every inflated row view
 * is kept in itemViews, so one tap can update the check icon of each live row at once.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeZoneAdapter extends BaseAdapter {

    private static final String TAG = TimeZoneAdapter.class.getSimpleName();
    private Context context;
    /**
     * In each row, [0] is the offset in minutes and may be negative, and [1] is a string resource
     * ID for the description.
     */
    private int[][] timeZones;
    /**
     * Every row view inflated so far. Recycled views are not added again, so each view appears
     * once.
     */
    private ArrayList<View> itemViews;
    /**
     * -1 means nothing has been selected yet.
     */
    private int selectedIndex = -1;

    public TimeZoneAdapter(Context context, int[][] timeZones) {
        this.context = context;
        this.timeZones = timeZones;
        this.itemViews = new ArrayList<View>();
    }

    /**
     * Returns the first index whose offset matches, and selects it. With no match it returns 0 and
     * leaves the selection unchanged, so 0 is returned both for a real match at row 0 and for a
     * miss.
     */
    public int positionOf(int offset) {
        int i = 0;
        while(i < this.timeZones.length) {
            if (this.timeZones[i][0] == offset) {
                this.selectedIndex = i;
                return i;
            } else {
                i++;
            }
        }
        return 0;
    }

    /**
     * With no selection yet, row 0's offset is returned.
     */
    public int getSelectedOffset() {
        return this.timeZones[this.selectedIndex == -1 ? 0 : this.selectedIndex][0];
    }

    public int getCount() {
        return this.timeZones.length;
    }

    public Object getItem(int i) {
        return getOffset(i);
    }

    public Integer getOffset(int i) {
        return this.timeZones[i][0];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TimeZoneViewHolder holder;
        View rootView;
        if (convertView == null) {
            holder = new TimeZoneViewHolder();
            rootView = LayoutInflater.from(this.context).inflate(R.layout.list_time, null);
            holder.titleText = (TextView) rootView.findViewById(R.id.tv_time);
            holder.descText = (TextView) rootView.findViewById(R.id.tv_time_des);
            holder.checkIcon = (ImageView) rootView.findViewById(R.id.iv_selected);
            holder.rootView = rootView.findViewById(R.id.item_root);
            rootView.setTag(holder);
            this.itemViews.add(rootView);
        } else {
            rootView = convertView;
            holder = (TimeZoneViewHolder) convertView.getTag();
        }
        // Unselected icons end up INVISIBLE after the GONE call, so they keep their space.
        if (position == this.selectedIndex) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        // Java division truncates toward zero, so hour and minute carry the same sign: 330 gives 5
        // and 30, and -270 gives -4 and -30.
        int hour = this.timeZones[position][0] / 60;
        int minute = this.timeZones[position][0] % 60;
        holder.descText.setText(this.timeZones[position][1]);
        String hourText = "";
        // Hours are padded to two digits with an explicit sign: 5 becomes "+05", -4 "-04", 10
        // "+10", and -12 is already signed as "-12". The minute is printed as its absolute value,
        // so 330 shows "GMT +05:30" and -270 shows "GMT -04:30".
        if (hour < 0 && hour > -10) {
            hourText = "-0" + Integer.toString(Math.abs(hour));
        } else if (hour >= 0 && hour < 10) {
            hourText = "+0" + Integer.toString(Math.abs(hour));
        } else if (hour >= 10) {
            hourText = "+" + Integer.toString(hour);
        } else {
            hourText = Integer.toString(hour);
        }
        holder.titleText.setText(String.format("GMT %s:%02d", hourText, Math.abs(minute)));
        // The listener is replaced on each bind, so it captures this call's position. A tap walks
        // all stored rows, selects the one whose item_root is the tapped view, and hides the icon
        // on every other row.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Iterator<View> it = TimeZoneAdapter.this.itemViews.iterator();
                while (it.hasNext()) {
                    View view = it.next();
                    // A null entry ends the walk.
                    if (view == null)
                        return;
                    TimeZoneViewHolder holder = (TimeZoneViewHolder) view.getTag();
                    if (holder.rootView == v) {
                        TimeZoneAdapter.this.selectedIndex = position;
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        return rootView;
    }

    class TimeZoneViewHolder {
        ImageView checkIcon;
        TextView descText;
        TextView titleText;
        View rootView;

        TimeZoneViewHolder() {
        }
    }
}
