/*
 * Carries an update check result mapped by Gson from JSON; status has no annotation, so under
 * Gson's default naming its key is the field name itself.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

public class AppUpdateResponse {

    public boolean status;

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("updateUrl")
    public String updateUrl;

    @SerializedName("updateMessage")
    public String updateMessage;

    @SerializedName("forceUpdate")
    public boolean forceUpdate;
}
