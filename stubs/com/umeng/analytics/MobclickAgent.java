/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent, not served by any registry):
 * page and event reports are accepted and recorded nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Keeps no session, unlike Umeng's SDK, which times sessions from these onResume and onPause
     * calls.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, int value) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }
}
