/*
 * Gson target for one icon of the top-icon row: id, title and icon_url come from the JSON, and the
 * UI sets the selection flag.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

public class TopIconItem {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("icon_url")
    private String iconUrl;

    // Selection state of the top-icon row; not part of the JSON.
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Gson skips transient fields, so every parsed item starts unselected and only this setter
     * changes the flag.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
