/*
 * Keeps a favourite channel list as a Gson JSON string in its own preferences file, so its data is
 * separate from FavManager's even though the key name is the same. addFavouriteChannel reads the
 * list, returns unchanged if any channel has the same id, or else appends the channel and saves.
 * Nothing in this class removes entries.
 */
package com.beltalor.livetvzon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltalor.livetvzon.model.ChannelItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavouritePref {

    private static final String PREF_NAME = "favourite_pref";
    private static final String KEY_FAV_CHANNELS = "fav_channels";

    // Add favourite channel
    public static void addFavouriteChannel(Context context, ChannelItem channel) {
        ArrayList<ChannelItem> list = getFavouriteChannels(context);

        // duplicate check
        for (ChannelItem c : list) {
            if (c.getId() == channel.getId()) {
                // Returning early also skips the save, so a duplicate add writes nothing.
                return;
            }
        }

        // Appended at the end, so the list runs from oldest to newest.
        list.add(channel);
        saveFavouriteChannels(context, list);
    }

    // Get favourite channels
    public static ArrayList<ChannelItem> getFavouriteChannels(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String json = preferences.getString(KEY_FAV_CHANNELS, "");

        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }

        Type type = new TypeToken<ArrayList<ChannelItem>>() {}.getType();

        ArrayList<ChannelItem> list = new Gson().fromJson(json, type);
        // Gson can return null, for example for a stored JSON null, so callers always get a list.
        if (list == null) {
            return new ArrayList<>();
        }

        return list;
    }

    // Save favourite channels
    private static void saveFavouriteChannels(
            Context context,
            ArrayList<ChannelItem> list
    ) {

        SharedPreferences preferences =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String json = new Gson().toJson(list);

        preferences.edit()
                .putString(KEY_FAV_CHANNELS, json)
                .apply();
    }

}
