/*
 * Stand-in for the OneSignal push SDK, which no registry here serves. It holds only the members the app
 * calls. There is no push service behind it: init and the log level do nothing, and a permission
 * request is answered at once with false (nothing was granted).
 */
package com.onesignal;

import android.content.Context;

import com.onesignal.debug.LogLevel;

import java.util.function.Consumer;

public final class OneSignal {

    private static final Debug DEBUG = new Debug();
    private static final Notifications NOTIFICATIONS = new Notifications();

    private OneSignal() {}

    public static Debug getDebug() {
        return DEBUG;
    }

    public static Notifications getNotifications() {
        return NOTIFICATIONS;
    }

    public static void initWithContext(Context context, String id) {
    }

    public static final class Debug {
        public void setLogLevel(LogLevel level) {
        }
    }

    public static final class Notifications {
        public void requestPermission(boolean fallbackToSettings, Consumer<Boolean> continuation) {
            continuation.accept(false);
        }
    }
}
