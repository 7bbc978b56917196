package com.beltalor.livetvzon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltalor.livetvzon.model.PlaylistItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the saved playlists as one JSON list in the "playlist_pref" file, the way FavManager keeps
 * favourites. The list is kept in the order the playlists were added.
 */
public class PlaylistManager {

    private static final String PREF_NAME = "playlist_pref";
    private static final String KEY_PLAYLISTS = "playlists";

    public static ArrayList<PlaylistItem> getPlaylists(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(KEY_PLAYLISTS, "");

        // A missing key gives an empty list.
        if (json.isEmpty()) return new ArrayList<>();

        Type type = new TypeToken<ArrayList<PlaylistItem>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    // The whole list is rewritten on every save.
    public static void savePlaylists(Context context, ArrayList<PlaylistItem> list) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit()
                .putString(KEY_PLAYLISTS, new Gson().toJson(list))
                .apply();
    }
}
