/*
 * Returns the version name held in the vn field of the shared CommonParams instance.
 */
package cn.ralnodor.footballD.util;

import cn.ralnodor.footballD.remote.param.CommonParams;

public class AppVersion {

    public static String getVersionName() {
        return CommonParams.getIns().vn;
    }
}
