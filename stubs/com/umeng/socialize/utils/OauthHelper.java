/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the device's authorizations, kept in SharedPreferences
 * with the device's user id.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.UUID;

public class OauthHelper {
    private static final String PREFS = "umeng_socialize";
    private static final String UID = "uid";

    /**
     * Reads only the flag that setAuthenticated writes, so nothing ever expires here, unlike
     * Umeng's SDK, which also checks the stored token's expiry.
     */
    public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
        return prefs(context).getBoolean(platform.name(), false);
    }

    public static void setAuthenticated(Context context, SHARE_MEDIA platform, boolean authenticated) {
        if (authenticated) {
            prefs(context).edit().putBoolean(platform.name(), true).apply();
        } else {
            prefs(context).edit().remove(platform.name()).apply();
        }
    }

    /** The user id this device signs in with, made once. */
    public static String getUid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString(UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(UID, uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
