/*
 * Holds the app-wide settings payload that Gson fills from the JSON keys named in each
 * SerializedName annotation; fields are public, and keys that are absent stay null or false.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

public class AppConfigResponse {

    @SerializedName("status")
    public boolean status;

    @SerializedName("app_share_url")
    public String appShareUrl;

    @SerializedName("app_rate_url")
    public String appRateUrl;

    @SerializedName("telegram_url")
    public String telegramUrl;

    @SerializedName("support_email")
    public String supportEmail;

    @SerializedName("request_channel_email")
    public String requestChannelEmail;
}
