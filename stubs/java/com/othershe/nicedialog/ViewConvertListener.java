// Stand-in for NiceDialog's ViewConvertListener (com.othershe.nicedialog): the caller's hook that fills the
// dialog's views.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
