/*
 * Keeps favourite channels as one Gson JSON string in private SharedPreferences and matches them
 * by channel id. toggleFavourite reads the whole list, removes the first entry with the same id or
 * else puts the channel first, then writes the list back. isFavourite re-reads and re-parses the
 * stored string on every call.
 */
package com.beltalor.livetvzon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltalor.livetvzon.model.ChannelItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavManager {

    private static final String PREF_NAME = "iptv_fav_pref";
    private static final String KEY_FAV_CHANNELS = "fav_channels";

    public static void toggleFavourite(Context context, ChannelItem channel) {
        ArrayList<ChannelItem> list = getFavChannels(context);

        boolean removed = false;
        for (int i = 0; i < list.size(); i++) {
            // Only the id is compared, so a stored copy with stale fields still counts as the same
            // channel.
            if (list.get(i).getId() == channel.getId()) {
                // Break after the first match, so at most one entry is removed and the index loop
                // never skips an element.
                list.remove(i);
                removed = true;
                break;
            }
        }

        if (!removed) {
            // Inserting at index 0 keeps the most recently added favourite first.
            list.add(0, channel);
        }

        saveFavChannels(context, list);
    }

    public static boolean isFavourite(Context context, int channelId) {
        ArrayList<ChannelItem> list = getFavChannels(context);
        for (ChannelItem item : list) {
            if (item.getId() == channelId) return true;
        }
        return false;
    }

    public static ArrayList<ChannelItem> getFavChannels(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(KEY_FAV_CHANNELS, "");

        // An empty string is the default when nothing has been saved, so a first run gets a new
        // empty list.
        if (json.isEmpty()) return new ArrayList<>();

        Type type = new TypeToken<ArrayList<ChannelItem>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    private static void saveFavChannels(Context context, ArrayList<ChannelItem> list) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_FAV_CHANNELS, new Gson().toJson(list));
        // apply writes to disk in the background, but it updates the in-memory preferences at
        // once, so an immediate read sees the change.
        editor.apply();
    }
}
