/*
 * Describes one playable source of a channel: a label, a stream URL, and an optional license URL
 * and DRM scheme, filled by Gson and carried inside ChannelItem's parcel. Each field accepts a
 * primary JSON key plus alternates, so feeds that use url or stream both populate streamUrl.
 * Getters return stored values untouched, including null for missing keys.
 */
package com.beltalor.livetvzon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelSource implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName(value = "label", alternate = {"name", "quality", "title"})
    private String label;

    /**
     * If a JSON object has more than one of these keys, Gson keeps the last one it reads.
     */
    @SerializedName(value = "stream_url", alternate = {"url", "stream", "video_url"})
    private String streamUrl;

    @SerializedName(value = "license_url", alternate = {"license", "drm_license_url"})
    private String licenseUrl;

    @SerializedName(value = "drm_scheme", alternate = {"drm", "scheme"})
    private String drmScheme;

    public ChannelSource() {
    }

    /**
     * Reads in the same order that writeToParcel writes: id, label, streamUrl, licenseUrl,
     * drmScheme; swapping any two string reads would silently exchange their values.
     */
    protected ChannelSource(Parcel in) {
        id = in.readInt();
        label = in.readString();
        streamUrl = in.readString();
        licenseUrl = in.readString();
        drmScheme = in.readString();
    }

    public static final Creator<ChannelSource> CREATOR = new Creator<ChannelSource>() {
        @Override
        public ChannelSource createFromParcel(Parcel in) {
            return new ChannelSource(in);
        }

        @Override
        public ChannelSource[] newArray(int size) {
            return new ChannelSource[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getDrmScheme() {
        return drmScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(label);
        parcel.writeString(streamUrl);
        parcel.writeString(licenseUrl);
        parcel.writeString(drmScheme);
    }
}
