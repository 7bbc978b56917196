/*
 * Gson target for one category object: id, name and logo are filled from the JSON keys named in
 * SerializedName and are only read through getters.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

public class CategoryItem {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("logo")
    private String logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
