/*
 * Stores a single int, the last notification id seen, in its own preferences file. Reads return 0
 * until something has been saved. Writes overwrite the old value and go through apply.
 */
package com.beltalor.livetvzon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPref {

    private static final String PREF_NAME = "notification_pref";
    private static final String KEY_LAST_SEEN_ID = "last_seen_id";

    public static int getLastSeenId(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getInt(KEY_LAST_SEEN_ID, 0);
    }

    public static void setLastSeenId(Context context, int notificationId) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        preferences.edit()
                .putInt(KEY_LAST_SEEN_ID, notificationId)
                .apply();
    }
}
