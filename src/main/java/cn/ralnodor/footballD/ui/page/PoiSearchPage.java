/*
 * Finds places near the device and lets the user pick one. onCreate builds the result list and
 * search button, registers the search result listener, shows loading and starts a location
 * request. The location callback posts the coordinates to the handler; handleMessage stores them
 * in center and runs the first search. Each search uses the keyword box around center. Results
 * fill pois and the adapter, and tapping a row returns that place's name as the result and closes
 * the page.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.adapter.PoiResultAdapter;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

/**
 * Places near the user, for the photo's location sticker. The picked place's name goes back to
 * PhotoProcessPage with result code 1113.
 */
public class PoiSearchPage extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Handler message what for a location fix; obj carries the LatLng.
     */
    private static final int MSG_LOCATED = 1;
    /** meters */
    private static final int SEARCH_RADIUS = 1000;

    private EditText keywordEdit;
    private PoiResultAdapter adapter;
    private PoiSearch poiSearch;
    private LatLng center;
    private List<PoiInfo> pois;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_poi_search);
        keywordEdit = (EditText) findViewById(R.id.keyword_edit);
        ListView poiList = (ListView) findViewById(R.id.poi_list);
        // The adapter starts with no places; setPois fills it on each result.
        adapter = new PoiResultAdapter(this, null, null);
        poiList.setAdapter(adapter);
        poiList.setOnItemClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Ends the loading state that onCreate started before the location request.
                hideLoading();
                // Each result replaces pois; onItemClick treats a null or empty list as nothing to
                // pick.
                pois = result.getAllPoi();
                adapter.setPois(pois, center);
            }
        });

        showLoading(true);
        LocationClient locationClient = MainApp.getInstance().setupLocation(null, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // views are touched on the handler's thread only
                handler.obtainMessage(MSG_LOCATED, new LatLng(location.getLatitude(), location.getLongitude()))
                        .sendToTarget();
            }
        });
        locationClient.start();
        // Until the first fix arrives, center stays null and search() does nothing.
        locationClient.requestLocation();
    }

    private void search() {
        // A tap on the search button before the location is known is ignored without any message.
        if (center != null) {
            // The keyword is trimmed, so "  park " searches "park"; an empty keyword is still
            // sent. SEARCH_RADIUS sets the search range.
            poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keywordEdit.getText().toString().trim())
                    .location(center).radius(SEARCH_RADIUS));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The isFinishing check drops a fix that arrives after the page has started closing.
        if (msg.what == MSG_LOCATED && !isFinishing()) {
            center = (LatLng) msg.obj;
            // The first search runs right after the fix with whatever keyword is typed, often
            // none.
            search();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // with no places the list holds only the "nothing nearby" row
        if (pois == null || pois.isEmpty()) {
            return;
        }
        // position indexes pois directly, which relies on the adapter listing places in the same
        // order as pois.
        setResult(1113, new Intent().putExtra("add_poi_address", pois.get(position).name));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The search object is released before super.onDestroy.
        poiSearch.destroy();
        super.onDestroy();
    }
}
