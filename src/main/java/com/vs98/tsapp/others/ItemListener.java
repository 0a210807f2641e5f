/*
 * Callback pair telling a listener that a device node was added at, or removed from, an index.
 */
package com.vs98.tsapp.others;

import com.vs98.tsapp.manager.NetDevManager.DeviceNode;

public interface ItemListener {
	public void onItemAdded(int index, DeviceNode node);

	public void onItemRemoved(int index, DeviceNode node);
}
