/*
 * Writes messages to android.util.Log at verbose, debug, info or error level under one fixed tag;
 * String.valueOf turns a null message into the text null.
 */
package cn.ralnodor.footballD.util;

import android.util.Log;

/**
 * One tag for the whole app. Messages may be null (e.g. an exception's getMessage()).
 */
public class Logger {
    private static final String TAG = "FootballD";

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
