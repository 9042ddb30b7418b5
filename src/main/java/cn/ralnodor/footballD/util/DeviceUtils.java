/*
 * Static lookups of screen, window, network, telephony and package facts. The no-argument methods
 * go through MainApp.getContext(), so they work only once the application context has been set.
 * Each method answers alone and keeps no state, except getUuid, which stores its value in
 * AppSettings the first time and returns that stored value from then on.
 */
package cn.ralnodor.footballD.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.setting.AppSettings;

import java.util.UUID;

/**
 * Device and network facts. The no-argument methods use the application context, which is set
 * before MainApp.getInstance() is.
 */
public class DeviceUtils {

    /** {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics dm = MainApp.getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute; a theme without it gives 0, and a found
        // value is converted from its dimension unit to pixels for this display.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Top of the window's content view, below the status and action bars. */
    public static int getContentTop(Activity activity) {
        // A view's top is 0 until it has been laid out, so this gives a real offset only after the
        // first layout pass.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MainApp.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, or no active network, this returns null, which every
        // caller treats as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Gives the same answer as isNetworkConnected.
        return isNetworkConnected();
    }

    /** The active network is a mobile one. */
    public static boolean isMobileDataEnabled() {
        NetworkInfo info = getActiveNetwork();
        // Checks only the type of the active network, not whether it is connected yet.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The active network is wifi. */
    public static boolean isWifiEnabled() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMiui() {
        // Decided from the manufacturer string only, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static TelephonyManager getTelephony() {
        return (TelephonyManager) MainApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** "" when the device id cannot be read (no permission or no phone). */
    public static String getImei() {
        try {
            // A missing permission shows up as a SecurityException, a RuntimeException, so it is
            // caught here and turned into "".
            String id = getTelephony().getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSubscriberId() {
        try {
            String id = getTelephony().getSubscriberId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Made once and kept in the "uuid" setting. */
    public static synchronized String getUuid() {
        AppSettings settings = new AppSettings(MainApp.getContext());
        String uuid = settings.getUuid().get();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Apply writes the setting in the background; the new value is returned without
            // waiting for the write.
            settings.openEditor().uuidPref().put(uuid).apply();
        }
        return uuid;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** This app's package info, or null if it cannot be read. */
    public static PackageInfo getPackageInfo() {
        Context context = MainApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The UMENG_CHANNEL meta-data of the application, or "". */
    public static String getUmengChannel() {
        Context context = MainApp.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all; a value of any
            // type is returned as its string.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
