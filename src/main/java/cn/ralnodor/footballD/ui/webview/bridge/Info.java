/*
 * Static helpers that each take a WebView first, matching the argument shape that Host's
 * reflective dispatch builds. Most ignore the WebView and return values from DeviceUtils, Build or
 * the logged-in user; statEvent forwards page events to MobclickAgent.
 */
package cn.ralnodor.footballD.ui.webview.bridge;

import android.os.Build;
import android.webkit.WebView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.util.DeviceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class Info {
    public static String getUUID(WebView webView) {
        return DeviceUtils.getUuid();
    }

    public static String getIMEI(WebView webView) {
        return DeviceUtils.getImei();
    }

    public static String getIMSI(WebView webView) {
        return DeviceUtils.getSubscriberId();
    }

    public static int getOsSdk(WebView webView) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the display scale factor relative to 160 dpi, for example 2.0 on a 320-dpi screen,
     * not a dpi count.
     */
    public static float getDeviceDpi(WebView webView) {
        return webView.getContext().getResources().getDisplayMetrics().density;
    }

    public static int getLoginUid(WebView webView) {
        return MainApp.getInstance().getLoginUser().getUid();
    }

    public static void statEvent(WebView webView, String eventName, JSONObject eventValue) {
        // The JSONObject is turned into text and reparsed by fastjson into a String-to-String map
        // for MobclickAgent.onEvent.
        HashMap<String, String> map = JSON.parseObject(eventValue.toString(), new TypeReference<HashMap<String, String>>() {});
        MobclickAgent.onEvent(webView.getContext(), eventName, map);
    }

    public static void statEvent(WebView webView, String eventName){
        MobclickAgent.onEvent(webView.getContext(), eventName);
    }

    public static boolean getNetworkStatus(WebView webView){
        return DeviceUtils.isNetworkConnected();
    }
}
