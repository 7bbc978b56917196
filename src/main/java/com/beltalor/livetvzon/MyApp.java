/*
 * Runs once per process at app start. It turns on verbose OneSignal logging and initializes
 * OneSignal with the app id, then requests notification permission unless a SharedPreferences flag
 * records that an earlier request has already completed.
 */
package com.beltalor.livetvzon;

import android.app.Application;
import android.content.SharedPreferences;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class MyApp extends Application {

    // OneSignal এর App ID বসাবে
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Debugging (টেস্টিং এর সময় ON রাখবে)
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // OneSignal Initialization
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        // নোটিফিকেশন পারমিশন চাওয়ার প্রসেস (Android 13+)
        SharedPreferences prefs = getSharedPreferences("onesignal_prefs", MODE_PRIVATE);
        boolean hasAsked = prefs.getBoolean("has_asked_permission", false);

        if (!hasAsked) {
            // The flag is written inside the callback whatever the result, so a process killed
            // before the callback runs will ask again on its next launch.
            OneSignal.getNotifications().requestPermission(false, Continue.with(r -> {
                prefs.edit().putBoolean("has_asked_permission", true).apply();
            }));
        }
    }
}
