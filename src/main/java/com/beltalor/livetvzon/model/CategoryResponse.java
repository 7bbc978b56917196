/*
 * Gson target for the category list reply; getCategories is null when the categories key is
 * absent.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponse {

    @SerializedName("categories")
    private List<CategoryItem> categories;

    public List<CategoryItem> getCategories() {
        return categories;
    }
}
