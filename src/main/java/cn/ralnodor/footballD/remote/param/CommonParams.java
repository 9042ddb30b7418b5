/*
 * Gathers device and app identifiers once per process into an immutable singleton and formats them
 * as one header string. The version code and name come from the package info, falling back to 0
 * and an empty string when it is unavailable. The other fields come from DeviceUtils, the running
 * SDK level and the application's package name.
 */
package cn.ralnodor.footballD.remote.param;

import android.content.pm.PackageInfo;
import android.os.Build;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.Logger;

public class CommonParams {

    public final long build;

    public final String imei;

    public final String uuid;

    public final int vc;

    public final String ch;

    public final String caller;

    public final String vn;

    public final int osSdk;

    public final String os;

    static CommonParams gCommonParam;

    /**
     * The instance is built on first use, and the synchronized re-check stops two threads that
     * both saw null from each constructing one.
     */
    public static CommonParams getIns() {
        if (gCommonParam == null) {
            synchronized (CommonParams.class) {
                if (gCommonParam == null) {
                    gCommonParam = new CommonParams();
                }
            }
        }
        return gCommonParam;
    }

    private CommonParams() {
        Logger.logVerbose("common params init once");
        PackageInfo thisPackageInfo = DeviceUtils.getPackageInfo();
        if (thisPackageInfo != null) {
            this.vc = thisPackageInfo.versionCode;
            this.vn = thisPackageInfo.versionName;
        } else {
            this.vc = 0;
            this.vn = "";
        }
        // This is a fixed constant and does not depend on the device.
        this.build = 1434447195506L;
        this.uuid = DeviceUtils.getUuid();
        this.imei = DeviceUtils.getImei();
        this.os = "android";
        this.osSdk = Build.VERSION.SDK_INT;
        this.ch = DeviceUtils.getUmengChannel();
        this.caller = MainApp.getInstance().getPackageName();
    }

    /**
     * Builds one string with the fields in a fixed order, where caller, imei, uuid, build and
     * osSdk each carry a prefix ending in a slash.
     */
    public String genMujiHeader() {
        StringBuilder mujiHeader = new StringBuilder(
                "Muji-Common-Value=").append("caller/")
                .append(this.caller).append("")
                .append(this.vn).append("")
                .append(this.vc).append("")
                .append(this.ch).append(" ")
                .append("imei/").append(this.imei).append("")
                .append(this.os).append(" ")
                .append("uuid/").append(this.uuid).append(" ")
                .append("build/").append(this.build).append(" ")
                .append("osSdk/").append(this.osSdk);
        return mujiHeader.toString();
    }
}
