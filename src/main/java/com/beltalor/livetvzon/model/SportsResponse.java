/*
 * Gson target for a reply whose channels key holds the channel list.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportsResponse {

    @SerializedName("channels")
    private List<ChannelItem> channels;

    public List<ChannelItem> getChannels() {
        return channels;
    }
}
