/*
 * Bridge class name prefix, built once from the app's package name.
 */
package cn.ralnodor.footballD;

public class WebBridgeConfig {
    public static final String bridgePrefix = MainApp.getContext().getPackageName() +".ui.webview.bridge.";
}
