/*
 * Wraps the home screen payload: Gson fills the top icon and match lists from JSON, and either
 * getter returns null when its key is absent.
 */
package com.beltalor.livetvzon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeResponse {

    @SerializedName("top_icons")
    private List<TopIconItem> topIcons;

    @SerializedName("matches")
    private List<MatchItem> matches;

    public List<TopIconItem> getTopIcons() {
        return topIcons;
    }

    public List<MatchItem> getMatches() {
        return matches;
    }
}
