/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener, not served by
 * any registry): receives a search's places.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
