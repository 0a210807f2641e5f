// Stand-in for NiceDialog's ViewHolder (com.othershe.nicedialog): fills the dialog's views by id.
package com.othershe.nicedialog;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public void setText(int viewId, String text) {
        ((TextView) convertView.findViewById(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        convertView.findViewById(viewId).setOnClickListener(listener);
    }
}
