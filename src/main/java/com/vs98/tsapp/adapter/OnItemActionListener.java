/*
 * Callback that receives an integer action code together with the device it concerns.
 */
package com.vs98.tsapp.adapter;

import com.vs98.tsapp.manager.NetDevManager.DeviceNode;

public interface OnItemActionListener {
    void onItemAction(int action, DeviceNode deviceNode);
}
