/*
 * Describes one stream of a match: label, URL, stream type, and optional DRM scheme and license
 * URL. Gson maps each field from exactly one JSON key, unlike ChannelSource, which accepts
 * alternates. MatchItem parcels a list of these through CREATOR. Getters return stored values
 * unchanged, so absent keys surface as null and callers choose the defaults.
 */
package com.beltalor.livetvzon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StreamSource implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("label")
    private String label;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("stream_type")
    private String streamType;

    @SerializedName("drm_scheme")
    private String drmScheme;

    @SerializedName("license_url")
    private String licenseUrl;

    public StreamSource() {
    }

    /**
     * Reads id, label, streamUrl, streamType, drmScheme and licenseUrl in writeToParcel's order;
     * the two DRM fields sit in the opposite order from ChannelSource's parcel, so the two
     * classes' parcel code is not interchangeable.
     */
    protected StreamSource(Parcel in) {
        id = in.readInt();
        label = in.readString();
        streamUrl = in.readString();
        streamType = in.readString();
        drmScheme = in.readString();
        licenseUrl = in.readString();
    }

    public static final Creator<StreamSource> CREATOR = new Creator<StreamSource>() {
        @Override
        public StreamSource createFromParcel(Parcel in) {
            return new StreamSource(in);
        }

        @Override
        public StreamSource[] newArray(int size) {
            return new StreamSource[size];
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

    public String getStreamType() {
        return streamType;
    }

    public String getDrmScheme() {
        return drmScheme;
    }

    public String getLicenseUrl() {
        return licenseUrl;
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
        parcel.writeString(streamType);
        parcel.writeString(drmScheme);
        parcel.writeString(licenseUrl);
    }
}
