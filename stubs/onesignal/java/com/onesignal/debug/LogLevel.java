/*
 * Stand-in for the OneSignal push SDK's log levels (see ../OneSignal.java); only the level the app sets.
 */
package com.onesignal.debug;

public enum LogLevel {
    VERBOSE
}
