/*
 * Single-method callback that hands over the ChannelItem that was long-pressed.
 */
package com.beltalor.livetvzon.ui.adapters;

import com.beltalor.livetvzon.model.ChannelItem;

public interface OnChannelLongClickListener {
    void onChannelLongClick(ChannelItem item);
}
