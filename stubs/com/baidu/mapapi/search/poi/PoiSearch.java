/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.search.poi.PoiSearch, a map service not served by any
 * registry). A nearby search answers from the places around the device, a setting like its position in
 * LocationClient: the system property location.pois, entries "name|address|latitude|longitude" joined
 * by ';'. It keeps the places within the radius whose name or address holds the keyword, nearest first,
 * and hands them to the listener at once.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once from a system property, unlike the real SDK, which queries its online
     * service and calls the listener later.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        final LatLng center = option.location;
        String keyword = option.keyword == null ? "" : option.keyword;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String entry : System.getProperty("location.pois", "").split(";")) {
            String[] parts = entry.split("\\|");
            if (parts.length != 4) {
                continue;
            }
            PoiInfo poi = new PoiInfo();
            poi.name = parts[0];
            poi.address = parts[1];
            poi.location = new LatLng(Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
            double distance = DistanceUtil.getDistance(center, poi.location);
            if (distance >= 0 && distance <= option.radius
                    && (poi.name.contains(keyword) || poi.address.contains(keyword))) {
                found.add(poi);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(center, a.location),
                        DistanceUtil.getDistance(center, b.location));
            }
        });
        if (listener != null) {
            listener.onGetPoiResult(new PoiResult(found));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
