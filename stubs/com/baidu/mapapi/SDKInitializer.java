/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi, not served by any registry): the map engine needs no
 * set-up here, as distances are computed in DistanceUtil.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
