/*
 * Binds device records to a quick-adapter list, where each row's R.id.tv_dev_name text view shows
 * the record's device name; the caller supplies the layout and the data.
 */
package com.vs98.tsapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs98.tsapp.R;
import com.vs98.tsapp.db.DevItem;

import java.util.List;

public class DevItemAdapter extends BaseQuickAdapter<DevItem, BaseViewHolder> {
    public DevItemAdapter(int layoutResId, List<DevItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevItem item) {
        helper.setText(R.id.tv_dev_name, item.getDevName());
    }
}
