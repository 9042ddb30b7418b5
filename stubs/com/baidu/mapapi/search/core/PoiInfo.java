/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.search.core.PoiInfo, not served by any registry): one
 * point of interest from a search.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
