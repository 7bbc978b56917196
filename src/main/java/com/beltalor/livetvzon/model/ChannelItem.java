/*
 * Represents one channel that Gson builds from JSON, where each field accepts several key
 * spellings, and that is passed between Android components through a Parcel. Its stream list holds
 * ChannelSource objects, which are written and read with that class's own CREATOR. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: int id, then name,
 * logo, the typed list and category.
 */
package com.beltalor.livetvzon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName(value = "name", alternate = {"title", "channel_name", "channelName"})
    private String name;

    @SerializedName(value = "logo", alternate = {"image", "icon", "thumbnail"})
    private String logo;

    @SerializedName(value = "streams", alternate = {"sources", "channel_sources"})
    private ArrayList<ChannelSource> streams;

    @SerializedName(value = "category", alternate = {"type", "group"})
    private String category;

    public ChannelItem() {
    }

    protected ChannelItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        // A list written as null comes back null here, so callers of getStreams must allow for
        // null as well as for an empty list.
        streams = in.createTypedArrayList(ChannelSource.CREATOR);
        category = in.readString();
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        // Trims the value and maps null to an empty string, so a JSON name of "  News " reads as
        // "News"; getLogo and getStreams return raw values.
        return name == null ? "" : name.trim();
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<ChannelSource> getStreams() {
        return streams;
    }

    public String getCategory() {
        return category == null ? "" : category.trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(logo);
        parcel.writeTypedList(streams);
        parcel.writeString(category);
    }

    // Same as getName().
    public String getTitle() {
        return getName();
    }
}
