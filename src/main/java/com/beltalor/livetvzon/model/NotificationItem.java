/*
 * Gson target for one notification, filled from the id, title, message and created_at keys and
 * read only through getters.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

public class NotificationItem {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * Kept as the server's text; no date parsing happens in this class.
     */
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
